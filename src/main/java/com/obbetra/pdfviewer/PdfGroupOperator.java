/*
 * Draws a form as a group by rendering its operators into an offscreen ARGB image, then drawing
 * that image back over the form's bounding box. The image is sized to the box at the current
 * device scale. The constructor fixes the form, its matrix and the group options. draw
 * concatenates the matrix onto the caller's Graphics2D, scales the image's alpha band by the group
 * alpha, and restores the caller's transform on both return paths.
 */
package com.obbetra.pdfviewer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.awt.image.WritableRaster;

class PdfGroupOperator extends PdfOperator
{
	/**
	 * Constructs a <code>PdfGroupOperator</code> object.
	 */
	PdfGroupOperator(PdfFormResource form, float m00, float m10, float m01, float m11, float m02, float m12, int alpha, boolean isolated, boolean knockout)
	{
		this.form = form;
		// The six values follow AffineTransform's column order, so m02 and m12 are the
		// translation.
		this.transform = new AffineTransform(m00, m10, m01, m11, m02, m12);
		this.alpha = alpha;
		this.isolated = isolated;
		this.knockout = knockout;
	}
	
	/**
	 * Draws the operator.
	 */
	public void draw(PdfGraphicsState state)
	{
		// Save the old transform and set the new
		AffineTransform old = state.g2.getTransform();
		state.g2.transform(transform);
		
		// Compute how large to make the image
		AffineTransform t = state.g2.getTransform();
		float[] pts = new float[4];
		pts[0] = 0.0F; pts[1] = 0.0F; pts[2] = 1.0F; pts[3] = 1.0F;
		t.transform(pts, 0, pts, 0, 2);
		float scaleX = pts[2] - pts[0];
		float scaleY = pts[3] - pts[1];
		// The mean length of the transformed unit steps gives one device scale for both axes; a
		// plain scale of 2 maps (1,1) to (2,2) and gives sqrt((4+4)/2) = 2.
		float scale = (float)Math.sqrt((scaleX * scaleX + scaleY * scaleY) / 2.0F);
		int width = (int)(form.bbox.getWidth() * scale);
		int height = (int)(form.bbox.getHeight() * scale);
		// A box under one pixel on either side can't back a BufferedImage, so the transform is
		// restored and nothing is drawn.
		if (width < 1 || height < 1)
		{
			state.g2.setTransform(old);
			return;
		}

		// Render to the image
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_4BYTE_ABGR);
		Graphics2D g2 = image.createGraphics();
		// Every pixel starts as white at alpha 1 of 255, nearly transparent where the form paints
		// nothing.
		if (isolated)
		{
			g2.setPaint(new Color(255, 255, 255, 1));
			g2.fillRect(0, 0, width, height);
		}
		else
		{
			g2.setPaint(new Color(255, 255, 255, 1));
			g2.fillRect(0, 0, width, height);
		}
		// The scale is recomputed from the truncated pixel size so the bounding box fills the
		// image exactly. For example, a width of 100 at scale 1.5 gives 150 pixels and an imageScaleX of
		// 1.5.
		float imageScaleX = (float)width / (float)form.bbox.getWidth();
		float imageScaleY = (float)height / (float)form.bbox.getHeight();
		// Moves the box origin to pixel 0: a box x of 10 at imageScaleX 1.5 translates by -15.
		AffineTransform transform = new AffineTransform(imageScaleX, 0.0F, 0.0F, imageScaleY, -(float)form.bbox.getX() * imageScaleX, -(float)form.bbox.getY() * imageScaleY);
		g2.transform(transform);

		RenderingHints rh = new RenderingHints(null);
		rh.add(new RenderingHints(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY));
		rh.add(new RenderingHints(RenderingHints.KEY_COLOR_RENDERING, RenderingHints.VALUE_COLOR_RENDER_QUALITY));
		rh.add(new RenderingHints(RenderingHints.KEY_DITHERING, RenderingHints.VALUE_DITHER_DEFAULT));
		rh.add(new RenderingHints(RenderingHints.KEY_STROKE_CONTROL, RenderingHints.VALUE_STROKE_NORMALIZE));
		rh.add(new RenderingHints(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON));
		rh.add(new RenderingHints(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON));
		rh.add(new RenderingHints(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON));
		rh.add(new RenderingHints(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR));
		rh.add(new RenderingHints(RenderingHints.KEY_ALPHA_INTERPOLATION, RenderingHints.VALUE_ALPHA_INTERPOLATION_SPEED));
		g2.setRenderingHints(rh);

		// Form operators draw through this state, so they land on the offscreen image rather than
		// the page.
		PdfGraphicsState gs = new PdfGraphicsState(g2, transform);

		// Draw operators on this page
		form.page.reset();
		PdfOperator operator;
		while ((operator = form.page.getOperator()) != null)
		{
			operator.draw(gs);
		}

		gs.g2.dispose();

		if (alpha < 255)
		{
			WritableRaster raster = image.getRaster();
			int[] pixels = new int[width];
			for (int row = 0; row < height; row++)
			{
				raster.getSamples(0, row, width, 1, 3, pixels);
				for (int col = 0; col < width; col++)
				{
					// Only band 3, the alpha of TYPE_4BYTE_ABGR, is scaled; an alpha of 128 turns
					// 255 into 128.
					pixels[col] = (pixels[col] * alpha) / 255;
				}
				raster.setSamples(0, row, width, 1, 3, pixels);	
			}
		}
		// With the form matrix still set, the whole image is stretched back over the truncated box
		// corners in form space.
		state.g2.drawImage(image, (int)form.bbox.getX(), (int)form.bbox.getY(),
			(int)(form.bbox.getX() + form.bbox.getWidth()), (int)(form.bbox.getY() + form.bbox.getHeight()),
			0, 0, image.getWidth(), image.getHeight(), null);

		// Restore the old transform
		state.g2.setTransform(old);
	}

	protected PdfFormResource form;
	protected AffineTransform transform;
	protected int alpha;
	protected boolean isolated;
	protected boolean knockout;
}
