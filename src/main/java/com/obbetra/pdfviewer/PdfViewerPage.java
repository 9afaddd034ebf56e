package com.obbetra.pdfviewer;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;

/**
 * The PdfViewerPage represents a PDF page
 */
public class PdfViewerPage extends PdfPage {
	/**
	 * Create page represented by handle
	 * @param handle handle
	 */
    public PdfViewerPage(long handle) {
    	super(handle);
    }
    
    /**
     * Return window rectangle of the cropbox, with width and height swapped
     * for pages rotated by 90 or 270 degrees
     * @return window rectangle of page
     */
    public Rectangle getWindowRectangle() {
        float[] pagecrop = getCropBox();
        // Each edge is truncated before subtracting. For example, 0.5..612.7 gives width 612.
        int width = (int)pagecrop[2]-(int)pagecrop[0];
        int height = (int)pagecrop[3]-(int)pagecrop[1];
        // Only exactly 90 or 270 swaps the sides, and every other value keeps them.
        switch (getRotate()) {
            case 90:
            case 270:
                width = (int)pagecrop[3]-(int)pagecrop[1];
                height = (int)pagecrop[2]-(int)pagecrop[0];
                break;
            default: break;
        }
        return new Rectangle(0,0,width,height);
    }
    
    /**
     * Get window to viewport transformation matrix
     * @param viewport viewport
     * @return window to viewport transformation matrix
     */
    public AffineTransform getWindowToViewportTransform(Rectangle viewport) {
        // build transformation for fit, rotate and crop mode
        Rectangle window = getWindowRectangle();
        int x = viewport.x;
        int y = viewport.y;
        int w = viewport.width;
        int h = viewport.height;
        // A zero crop width or height gives an infinite scale factor.
        float scalex = (float)viewport.width/(float)window.width;
        float scaley = (float)viewport.height/(float)window.height;
        // determine factor for fit
        if (scalex < scaley) {
            scaley = scalex;
            h = (int)((float)window.height*scalex);
            y += (((float)viewport.height)-(float)h)/2;
        }
        else if (scaley < scalex) {
            scalex = scaley;
            w = (int)((float)window.width*scaley);
            x += (((float)viewport.width)-(float)w)/2;
        }
        // scale to fit into viewport
        AffineTransform scale = new AffineTransform(scalex,0,0,scaley,x,y);
        // apply rotation        
        float[] r = getCropBox();
        // getRotate must return 0, 90, 180 or 270, because rotate stays null for other values. The
        // flip maps the crop top-left (r0,r3) to 0,0. The result is scale(rotate(flip(p))), so the
        // flip applies first and scaling last.
        AffineTransform rotate = null;
        switch (getRotate()) {
            case  0 :
                rotate = new AffineTransform(1,0,0,1,0,0);
                break;
            case  90 :
                rotate = new AffineTransform(0,1,-1,0,r[3]-r[1],0);
                break;
            case 180 :
                rotate = new AffineTransform(-1,0,0,-1,r[2]-r[0],r[3]-r[1]);
                break;
            case 270 :
                rotate = new AffineTransform(0,-1,1,0,0,r[2]-r[0]);
                break;
        }        
        // flip y axis and move cropbox origin
        rotate.concatenate(new AffineTransform(1,0,0,-1,-r[0],r[3]));
        // apply rotation and scaling in this order
        scale.concatenate(rotate);
        // return result
        return scale;
    }
    
    /**
     * Transform Points from viewport to window coordinates
     * @param viewport viewport rectangle
     * @param points points in viewport coordinates
     * @return true on success, false otherwise
     */
    public boolean transformViewportToWindow(Rectangle viewport, Point2D[] points) {
        // The inverse is created before any point is changed. Points are transformed in place, and
        // any exception is reported as false.
        try {
            // get inverse transform
            getWindowToViewportTransform(viewport).createInverse().transform(points,0,points,0,points.length);
        } catch (Exception e) {
            return false;
        }
        return true;
    }
    
    /**
     * Draw page
     * @param g2 Graphics2D to draw on (not null)
     * @param rc viewport rectangle (not null)
     */
    public void draw(Graphics2D g2,Rectangle rc) {
        // work on a copy of the graphics context
        Graphics2D g = (Graphics2D)g2.create();
        // save current transformation
        AffineTransform save = g.getTransform();
        // create rendering hints
        RenderingHints rh = new RenderingHints(null);
        // This hint set is reused for the offscreen image below.
        rh.add(new RenderingHints(RenderingHints.KEY_RENDERING,RenderingHints.VALUE_RENDER_QUALITY));
        rh.add(new RenderingHints(RenderingHints.KEY_COLOR_RENDERING,RenderingHints.VALUE_COLOR_RENDER_QUALITY));
        rh.add(new RenderingHints(RenderingHints.KEY_DITHERING,RenderingHints.VALUE_DITHER_DEFAULT));
        rh.add(new RenderingHints(RenderingHints.KEY_STROKE_CONTROL,RenderingHints.VALUE_STROKE_NORMALIZE));
        rh.add(new RenderingHints(RenderingHints.KEY_FRACTIONALMETRICS,RenderingHints.VALUE_FRACTIONALMETRICS_ON));
        rh.add(new RenderingHints(RenderingHints.KEY_ANTIALIASING,RenderingHints.VALUE_ANTIALIAS_ON));
        rh.add(new RenderingHints(RenderingHints.KEY_TEXT_ANTIALIASING,RenderingHints.VALUE_TEXT_ANTIALIAS_ON));
        rh.add(new RenderingHints(RenderingHints.KEY_INTERPOLATION,RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR));
        rh.add(new RenderingHints(RenderingHints.KEY_ALPHA_INTERPOLATION,RenderingHints.VALUE_ALPHA_INTERPOLATION_SPEED));
        g.setRenderingHints(rh);
        // transform graphics
        g.transform(getWindowToViewportTransform(rc));
        // save transformation
        AffineTransform drawtransform = g.getTransform();
        
        // get crop and clip area
        float[] r = getCropBox();
        // The transform is already applied, so the clip and the white page background are in
        // truncated crop box user space.
        g.clipRect((int)r[0],(int)r[1],(int)r[2]-(int)r[0],(int)r[3]-(int)r[1]);
        g.setColor(new Color(255,255,255));
        g.fillRect((int)r[0],(int)r[1],(int)r[2]-(int)r[0],(int)r[3]-(int)r[1]);
        // draw page content
        if (hasTransparency()) {            
	        // get raw clip area
	        Rectangle bc = g.getClipBounds();
	        // get viewport coordinates by assuming viewport coordinates start at 0/0 an go to 1/1
	        // then compute range of viewport coordinates
	        float quad[] = new float[4];
	        // Content is rendered offscreen so composites read only page content and not what the
	        // caller drew earlier. (0,0) and (1,1) are mapped to measure device pixels per user
	        // unit.
	        quad[0] = 0; quad[1] = 0; quad[2] = +1; quad[3] = +1;
	        drawtransform.transform(quad,0,quad,0,2);
	        float dx = quad[2]-quad[0];
	        float dy = quad[3]-quad[1];
	        // note: len = diagonal/sqrt(2)
	        float len = (float)Math.sqrt((dx*dx+dy*dy)/2);
	        // With uniform scale 2, dx and dy are 2, len is 2, and a 612x792 clip gives 1224x1584
	        // pixels.
	        int imageWidth = (int)((float)bc.width*len);
	        int imageHeight = (int)((float)bc.height*len);
	        // BufferedImage cannot have a zero size.
	        if (imageWidth < 1 || imageHeight < 1) {
	            g.dispose();
	            return; // dont draw anymore
	        }
	        // use another buffered image to avoid interference
	        // with current drawing result
	        BufferedImage img = new BufferedImage(imageWidth,imageHeight,BufferedImage.TYPE_4BYTE_ABGR);
	        Graphics2D g3 = img.createGraphics();
	        // fill with almost transparent white
	        g3.setPaint(new Color(255,255,255,1));
	        g3.clipRect(0,0,imageWidth,imageHeight);
	        g3.fillRect(0,0,imageWidth,imageHeight);
	        // transform to image coordinate system
	        float xscale = (float)imageWidth/bc.width;
	        float yscale = (float)imageHeight/bc.height;
	        // bc.x,bc.y maps to the image origin.
	        AffineTransform transform = new AffineTransform(
	            xscale,0,0,yscale,
	            -(float)bc.x*xscale,-(float)bc.y*yscale
	        );
	        // Content is drawn in page user space. The rotation and flip apply when the image is
	        // drawn back through g.
	        g3.transform(transform);
	        g3.setRenderingHints(rh);
	        // set new graphics context for PDF
	        PdfGraphicsState g2new = new PdfGraphicsState(g3,transform);
	        // draw page content
	        reset();
	        // reset rewinds the operator sequence. getOperator returns null at its end.
	        for (;;) {
	            PdfOperator ope = getOperator();
	            if (ope == null)
	                break;
	            // draw operator
	            ope.draw(g2new);
	        }
	        // dispose g2new to clean references
	        g2new.g2.dispose();
	        // now draw image as result
	        g.drawImage(
	            img,
	            bc.x,
	            bc.y,
	            bc.x+bc.width,
	            bc.y+bc.height,
	            0,
	            0,
	            img.getWidth(),
	            img.getHeight(),
	            null
	        );
        } else {            
	        // Without transparency, operators draw straight on the copied context.
	        PdfGraphicsState g2new = new PdfGraphicsState(g,drawtransform);
	        // draw page content
	        reset();
	        for (;;) {
	            PdfOperator ope = getOperator();
	            if (ope == null)
	                break;
	            // draw operator
	            ope.draw(g2new);
	        }
        }
        // if this is an evaluation version print watermark text
		if (isEvaluation()) {
		    // The watermark uses the transform saved before page mapping and stretches the window
		    // over all of rc without keeping the aspect.
		    g.setTransform(save);
		    Rectangle window = getWindowRectangle();
		    g.transform(new AffineTransform(
		        (float)rc.width/(float)window.width,0,0,
		        (float)rc.height/(float)window.height,
		        rc.x,rc.y
		    ));
		    // The angle follows the window diagonal. For 612x792 it is atan(1.294), about 52
		    // degrees.
		    g.rotate((float)Math.atan((float)window.height/(float)window.width));
		    g.setFont(new Font("Arial",Font.PLAIN,50));
		    g.setPaint(new Color(192,192,255));
		    g.drawString("www.viewer-vendor.example - evaluation version",50,0);
		}
		// dispose graphics
		g.dispose();
    }
}
