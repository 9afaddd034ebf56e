/*
 * Each subclass applies one drawing step to the graphics state passed to draw.
 */
package com.obbetra.pdfviewer;

abstract class PdfOperator {
	public abstract void draw(PdfGraphicsState gs);
}
