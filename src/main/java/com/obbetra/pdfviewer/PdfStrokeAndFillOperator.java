package com.obbetra.pdfviewer;

/**
 * The PdfStrokeAndFillOperator fills and then strokes a path
 */
class PdfStrokeAndFillOperator extends PdfOperator {
	/**
	 * Stroke type
	 */
    protected PdfStrokeResource stroke;
    /**
     * Stroke color
     */
    protected PdfPaintResource strokepaint;
    /**
     * Fill color
     */
	protected PdfPaintResource fillpaint;
	/**
	 * Path
	 */
    protected PdfPathResource path;
    /**
     * Defines if new clip is set
     */
    protected boolean clip;
    
    /**
     * Create new PdfStrokeAndFillOperator
     * @param stroke Stroke type
     * @param strokepaint Stroke color
     * @param fillpaint Fill color
     * @param path Path
     * @param clip New clip is set
     */
    PdfStrokeAndFillOperator(
        PdfStrokeResource stroke,
        PdfPaintResource strokepaint,
        PdfPaintResource fillpaint,
        PdfPathResource path,
        boolean clip
    ) {
        // draw dereferences stroke, both paints and path, so none of them may be null.
        this.stroke = stroke;
        this.strokepaint = strokepaint;
        this.fillpaint = fillpaint;
        this.path = path;
        this.clip = clip;
    }
	
    /**
     * Draw with stroke resource
     */
    public void draw(PdfGraphicsState gs) {
        // fill first
        fillpaint.realize(gs,path.path);
        // Fill comes before stroke so the stroke is painted over the fill edge. Each paint is read
        // only after realize has run for this path.
        gs.g2.setPaint(fillpaint.paint);
        gs.g2.fill(path.path);
        // stroke next
        gs.g2.setStroke(stroke.stroke);
        // The stroke is set after the fill, which does not use it.
        strokepaint.realize(gs,path.path);
        gs.g2.setPaint(strokepaint.paint);
        // The clip is narrowed only after drawing. This path is not cut by its own clip, and only
        // later operators are limited.
        gs.g2.draw(path.path);
        // check clip
        if (clip)
            gs.g2.clip(path.path);
    }
}
