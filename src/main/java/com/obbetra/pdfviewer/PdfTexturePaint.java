package com.obbetra.pdfviewer;

import java.awt.PaintContext;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.TexturePaint;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;

/**
 * The PdfTexturePaint folds together the AWT's TexturePaint and gives additional
 * functionality to transform the paint pattern
 */
class PdfTexturePaint extends TexturePaint {
    /**
     * Transform matrix
     */
    protected AffineTransform transform;
    
    /**
     * Create PdfTexturePaint
     * @param image buffered image to serve as paint
     * @param rect pattern rectangle in image space
     * @param transform transform matrix for rectangle
     */
    PdfTexturePaint(
        BufferedImage image,
        Rectangle2D rect,
        AffineTransform transform
    ) {
        // rect anchors one tile in pattern space.
        super(image,rect);
        // Kept by reference and must not be null when createContext runs.
        this.transform = transform;
    }
    
    /**
     * Create context for paint
     * @param cm Color model
     * @param deviceBounds Bounds
     * @param userBounds Bounds
     * @param xform Transformation matrix
     * @param hints Rendering hints
     * @return new Paint context
     */
    public PaintContext createContext(
        ColorModel cm,
        Rectangle deviceBounds,
        Rectangle2D userBounds,
        AffineTransform xform,
        RenderingHints hints
    ) {
        // The copy keeps concatenate from changing the caller's xform.
        AffineTransform at = new AffineTransform(xform);
        // Points map as xform(transform(p)), so the pattern matrix applies first and the device
        // transform after it.
        at.concatenate(transform);
        // The tiles follow the pattern matrix as well as the current user space.
        return super.createContext(cm,deviceBounds,userBounds,at,hints);
    }
}
