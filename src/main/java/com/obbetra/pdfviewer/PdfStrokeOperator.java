package com.obbetra.pdfviewer;

/**
 * The PdfStrokeOperator strokes a path
 */
class PdfStrokeOperator extends PdfOperator {
    /**
     * Stroke type
     */
    protected PdfStrokeResource stroke;
    /**
     * Paint
     */
    protected PdfPaintResource paint;
    /**
     * Path
     */
    protected PdfPathResource path;
    /**
     * Defines if new clip is set
     */
    protected boolean clip;
    
    /**
     * Create new PdfStroke operator
     * @param stroke Stroke type
     * @param paint Paint
     * @param path Path
     * @param clip New clip is set
     */
    PdfStrokeOperator(
        PdfStrokeResource stroke,
        PdfPaintResource paint,
        PdfPathResource path,
        boolean clip
    ) {
        // draw dereferences stroke, paint and path, so none of them may be null.
        this.stroke = stroke;
        this.paint = paint;
        this.path = path;
        this.clip = clip;
    }
    
    /**
     * Draw stroke
     */
    public void draw(PdfGraphicsState gs) {
        gs.g2.setStroke(stroke.stroke);
        // The paint is read only after realize has run for this path.
        paint.realize(gs,path.path);
        gs.g2.setPaint(paint.paint);
        // Graphics2D.clip intersects with the current clip, so clips only shrink until the state
        // is restored.
        gs.g2.draw(path.path);
        // check clip
        if (clip)
            gs.g2.clip(path.path);
    }
}
