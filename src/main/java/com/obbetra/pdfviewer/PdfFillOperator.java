/*
 * Drawing operator that fills a path with a paint and, when clip is set, also intersects the clip
 * with that path.
 */
package com.obbetra.pdfviewer;

class PdfFillOperator extends PdfOperator {
	protected PdfPaintResource paint;
	protected PdfPathResource path;
	protected boolean clip;

	PdfFillOperator(PdfPaintResource paint, PdfPathResource path, boolean clip) {
		this.paint = paint;
		this.path = path;
		this.clip = clip;
	}

	@Override
	public void draw(PdfGraphicsState state) {
		// The paint is realized against the path first, so paint.paint is ready for setPaint.
		// Clipping comes after the fill, so it only limits later operators.
		paint.realize(state, path.path);
		state.g2.setPaint(paint.paint);
		state.g2.fill(path.path);
		if (clip) {
			state.g2.clip(path.path);
		}
	}
}
