/*
 * Turns a tiling pattern into a texture paint. The constructor only stores the cell form, an
 * optional fill colour, the step sizes and the pattern matrix. Each realize call combines the
 * state's mapping with that matrix and renders the form's operators into an image sized from one
 * transformed step. It recolours the image by inverted luminance when a colour is set, then stores
 * a PdfTexturePaint in paint, or opaque light grey if anything throws.
 */
package com.obbetra.pdfviewer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.WritableRaster;

class PdfPatternPaintResource extends PdfPaintResource {
	PdfPatternPaintResource(PdfFormResource f, PdfPaintResource c, float x, float y, float m1, float m2, float m3, float m4, float m5, float m6) {
		paint = null;
		form = f; color = c; xstep = x; ystep = y; 
		transform = new AffineTransform(m1, m2, m3, m4, m5, m6);
	}
	public boolean isColor() {
		return false;
	}
	public void realize(PdfGraphicsState gs, GeneralPath s) {
		try {
			AffineTransform tm = new AffineTransform(gs.mapping);
			tm.concatenate(transform);
			// mt applies tm and then undoes g2's current transform, which maps pattern space into
			// g2's user space.
			AffineTransform mt = gs.g2.getTransform().createInverse();
			mt.concatenate(tm);
			int width;
			int height;
			// shrink the tile step until the rendered tile is below 1024 pixels
			while (true) {			
				float[] pp = {0, 0, xstep, 0, xstep, ystep, 0, ystep};
				tm.transform(pp, 0, pp, 0, 4);
				float x0 = Math.min(pp[0], Math.min(pp[2], Math.min(pp[4], pp[6]))); 
				float y0 = Math.min(pp[1], Math.min(pp[3], Math.min(pp[5], pp[7])));
				float x1 = Math.max(pp[0], Math.max(pp[2], Math.max(pp[4], pp[6]))); 
				float y1 = Math.max(pp[1], Math.max(pp[3], Math.max(pp[5], pp[7])));				
				// Truncation can give 0 for a tile smaller than a pixel, and the BufferedImage
				// constructor then throws into the grey fallback.
				width = (int)(x1-x0); 
				height = (int)(y1-y0); 
				int qx = width/1024;
				int qy = height/1024;
				if (qx==0 && qy==0) break;
				// Each pass divides a step by how many started 1024-pixel spans its side covers. For
				// example, a width of 3000 gives qx=2, which divides xstep by 3.
				xstep /= qx+1; ystep /= qy+1;
			}		
			BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_4BYTE_ABGR);
			// The tile is one step in size and sits at the bbox corner, matching the area drawn
			// into the image.
			Rectangle2D.Float tile = new Rectangle2D.Float((float)form.bbox.getMinX(), (float)form.bbox.getMinY(), xstep, ystep);
			Graphics2D g2 = img.createGraphics();
			g2.setPaint(new Color(0, 0, 0, 0));
			g2.clipRect(0, 0, width, height);
			g2.fillRect(0, 0, width, height); 
			// These scale one step to the image size and move the bbox corner to the origin; xstep
			// 20, width 100 and minX 10 give scx 5.025 and dx -50.25.
			float scx = (width +0.5f)/xstep;
			float scy = (height+0.5f)/ystep;
			float dx = -(float)form.bbox.getMinX()*scx;
			float dy = -(float)form.bbox.getMinY()*scy;
			AffineTransform at = new AffineTransform(scx, 0, 0, scy, dx, dy); 
			g2.transform(at);
			RenderingHints h = new RenderingHints(null);
			h.add(new RenderingHints(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY));
		    h.add(new RenderingHints(RenderingHints.KEY_COLOR_RENDERING, RenderingHints.VALUE_COLOR_RENDER_QUALITY));
		    h.add(new RenderingHints(RenderingHints.KEY_DITHERING, RenderingHints.VALUE_DITHER_DEFAULT));
		    h.add(new RenderingHints(RenderingHints.KEY_STROKE_CONTROL, RenderingHints.VALUE_STROKE_NORMALIZE));
		    h.add(new RenderingHints(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON));
		    h.add(new RenderingHints(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON));
			h.add(new RenderingHints(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON));
			h.add(new RenderingHints(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR));
			h.add(new RenderingHints(RenderingHints.KEY_ALPHA_INTERPOLATION, RenderingHints.VALUE_ALPHA_INTERPOLATION_SPEED));
		    g2.setRenderingHints(h);
		    PdfGraphicsState gs2 = new PdfGraphicsState(g2, at);
			Shape c = null;
			if (form.bbox!=null) { 
				c = gs2.g2.getClip();
				gs2.g2.clip(form.bbox);
			} 
			// reset comes before the getOperator loop, which draws each operator into gs2 until
			// getOperator returns null.
			form.page.reset();
			for (PdfOperator op = form.page.getOperator(); op!=null; op = form.page.getOperator())
				op.draw(gs2);
			if (c!=null) gs2.g2.setClip(c); 
			g2.dispose();
			if (color!=null) {
				// uncolored pattern: use inverted luminance as alpha of the fill colour
				WritableRaster r2 = img.getRaster();
				int[] r = new int[width];
				int[] gr = new int[width];
				int[] b = new int[width];
				int[] a = new int[width];
				// color.paint must be a Color; any other Paint makes this cast throw into the grey
				// fallback.
				Color col = (Color)color.paint;
				int cr = col.getRed(); 
				int cg = col.getGreen(); 
				int cb = col.getBlue();
				for (int y = 0; y<height; y++) {
					r2.getSamples(0, y, width, 1, 0, r);
					r2.getSamples(0, y, width, 1, 1, gr);
					r2.getSamples(0, y, width, 1, 2, b);
					r2.getSamples(0, y, width, 1, 3, a);
					for (int x = 0; x<width; x++) {
						int xa = 0;
						if (a[x]>0) {
							// The weights 76, 150 and 29 sum to 255 over a divisor of 256, so
							// opaque black gets alpha 255 and opaque white gets 255-254 = 1.
							int lum = (255-(r[x]*76+gr[x]*150+b[x]*29)/256);
							xa = lum*a[x]/255;
						}
						r[x] = cr;
						gr[x] = cg;
						b[x] = cb;
						a[x] = xa;
					}
					r2.setSamples(0, y, width, 1, 0, r);
					r2.setSamples(0, y, width, 1, 1, gr);
					r2.setSamples(0, y, width, 1, 2, b);
					r2.setSamples(0, y, width, 1, 3, a);
				}
			}
			paint = new PdfTexturePaint(img, tile, mt);
		} catch (Exception e) {
			paint = new Color(0.75f, 0.75f, 0.75f, 1);
		}
	}
	/**
	 * Steps in pattern space; realize divides them in place, so later calls start from the reduced
	 * values.
	 */
	protected float xstep;
	protected float ystep;
	/**
	 * Fill colour for an uncolored pattern, or null to keep the rendered colours.
	 */
	protected PdfPaintResource color;
    protected PdfFormResource form; 
    /**
     * Pattern matrix, applied to points before gs.mapping in realize.
     */
    protected AffineTransform transform;
}
