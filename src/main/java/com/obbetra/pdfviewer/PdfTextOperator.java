package com.obbetra.pdfviewer;

import java.awt.Font;
import java.awt.Shape;
import java.awt.font.FontRenderContext;
import java.awt.font.GlyphVector;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;

/**
 * The PdfTextOperator draws a run of glyphs
 */
class PdfTextOperator extends PdfOperator {
    /**
     * Font
     */
    protected Font font;
    /**
     * Glyph vector
     */
    protected GlyphVector glyphs;
    /**
     * Stroke type (optional)
     */
    protected PdfStrokeResource stroke;
    /**
     * Stroke color (optional)
     */
    protected PdfPaintResource strokepaint;
    /**
     * Fill color (optional)
     */
    protected PdfPaintResource fillpaint;
    /**
     * Defines if new clip is set
     */
    protected boolean clip;
    /**
     * Transform
     */
    protected AffineTransform transform;
    
    /**
     * Create new PdfTextOperator
     * @param font Font
     * @param string String
     * @param x x offsets
     * @param y y offsets
     * @param stroke Stroke type
     * @param strokepaint Stroke color
     * @param fillpaint Fill color
     * @param clip New clip is set
     * @param m00 first element of transform matrix
     * @param m10 second element of transform matrix
     * @param m01 third element of transform matrix
     * @param m11 forth element of transform matrix
     * @param m02 fifth element of transform matrix
     * @param m12 sixth element of transform matrix
     */
    PdfTextOperator(
        PdfFontResource font,
        String string,
        float[] x,
        float[] y,
        PdfStrokeResource stroke,
        PdfPaintResource strokepaint,
        PdfPaintResource fillpaint,
        boolean clip,
        float m00,
        float m10,
        float m01,
        float m11,
        float m02,
        float m12
    ) {
        // font must not be null.
        this.font = font.font;
        // Arguments follow AffineTransform order m00,m10,m01,m11,m02,m12. For example,
        // (1,0,0,1,10,20) translates text by 10,20.
        this.transform = new AffineTransform(m00,m10,m01,m11,m02,m12);
        // build glyphs vector
        this.glyphs = this.font.createGlyphVector(
            new FontRenderContext(this.transform,true,true),
            string
        );
        // Positions are set only when both arrays are given. x.length drives the loop, so y must
        // be at least as long as x.
        if (x != null && y != null) {
	        for (int i = 0; i < x.length; ++i) {
		        Point2D.Float point = new Point2D.Float(x[i],y[i]);
		        this.glyphs.setGlyphPosition(i,point);
	        }
        }
        // store objects
        this.stroke = stroke;
        // stroke and both paints may be null. draw chooses its path from which ones are set.
        this.strokepaint = strokepaint;
        this.fillpaint = fillpaint;
        this.clip = clip;
    }
	/**
	 * Create new PdfTextOperator
	 * @param font Font
	 * @param codes character codes
	 * @param x x offsets
	 * @param y y offsets
	 * @param stroke Stroke type
	 * @param strokepaint Stroke color
	 * @param fillpaint Fill color
	 * @param clip New clip is set
	 * @param m00 first element of transformation matrix
	 * @param m10 second element of transformation matrix
	 * @param m01 third element of transformation matrix
	 * @param m11 forth element of transformation matrix
	 * @param m02 fifth element of transformation matrix
	 * @param m12 sixth element of transformation matrix
	 */
	PdfTextOperator(
	    PdfFontResource font,
	    int[] codes,
	    float[] x,
	    float[] y,
	    PdfStrokeResource stroke,
	    PdfPaintResource strokepaint,
	    PdfPaintResource fillpaint,
	    boolean clip,
	    float m00,
	    float m10,
	    float m01,
	    float m11,
	    float m02,
	    float m12
	) {
	    // codes go to the int[] createGlyphVector, so they are taken as glyph codes and no
	    // character mapping happens.
	    this.font = font.font;
	    this.transform = new AffineTransform(m00,m10,m01,m11,m02,m12);
	    // build glyphs vector
	    this.glyphs = this.font.createGlyphVector(
	        new FontRenderContext(this.transform,true,true),
	        codes
	    );
	    // As above, y must be at least as long as x.
	    if (x != null && y != null) {
		    for (int i = 0; i < x.length; ++i) {
		        Point2D.Float point = new Point2D.Float(x[i],y[i]);
		        this.glyphs.setGlyphPosition(i,point);
		    }
	    }        
	    // store objects
	    this.stroke = stroke;
	    this.strokepaint = strokepaint;
	    this.fillpaint = fillpaint;
	    this.clip = clip;
	}
	
	/**
	 * Draw outlines
	 */
	public void draw(PdfGraphicsState gs) {
	    // path stays null on the glyph vector path and is built later only if a clip needs it.
	    GeneralPath path = null;

		// Only a solid fill without stroke is drawn as a glyph vector. Pattern or shading fills
		// need realize with an outline, so they take the other branch.
		if (
			fillpaint != null &&			// fill rendering mode
		    strokepaint == null &&			// no stroke rendering
		    fillpaint.isColor()				// solid color
		)
		{
		    // The text transform is applied only around drawGlyphVector and then restored, so
		    // later operators see the previous transform.
		    AffineTransform save = gs.g2.getTransform();
		    gs.g2.transform(transform);
		    gs.g2.setPaint(fillpaint.paint);
		    gs.g2.setFont(font);
		    // The origin is 0,0 because the positions and translation are carried by the vector
		    // and the transform.
		    gs.g2.drawGlyphVector(glyphs,0,0);
		    gs.g2.setTransform(save);
		} else {
		    // set stroke type
			if (strokepaint != null)
			    gs.g2.setStroke(stroke.stroke);
            // get glyph outlines
            Shape outline = glyphs.getOutline();
            // When strokepaint is set, stroke must not be null. Glyph outlines are in text space,
            // and copying them into a GeneralPath allows them to be transformed.
            path = new GeneralPath(outline);
            // The path is transformed instead of the graphics, so the stroke width is not scaled
            // by the text matrix.
            path.transform(transform);
            
            // fill outlines
            if (fillpaint != null) {
                // Fill comes before stroke, and each realize gets the transformed outline.
                fillpaint.realize(gs,path);
                gs.g2.setPaint(fillpaint.paint);
                gs.g2.fill(path);
            }
            // stroke outlines
            if (strokepaint != null) {
                strokepaint.realize(gs,path);
                gs.g2.setPaint(strokepaint.paint);
                gs.g2.draw(path);
            }
		}

		// get new clip
		if (clip) {
		    // The outline is rebuilt here when the glyph vector path skipped it.
		    if (path == null) {
	            Shape outline = glyphs.getOutline();
	            path = new GeneralPath(outline);
	            path.transform(transform);
		    }
			// Text clips accumulate in textclip instead of being applied at once. append with
			// false keeps glyphs as separate subpaths. path is built anew on each draw, so later
			// appends leave this operator unchanged.
			if (gs.textclip == null)
				gs.textclip = path;
			else
				gs.textclip.append(path,false);
		}
	}
}
