/*
 * realize is where a subclass, such as the pattern resource, fills paint for a graphics state and
 * path.
 */
package com.obbetra.pdfviewer;

import java.awt.Paint;
import java.awt.geom.GeneralPath;

abstract class PdfPaintResource extends PdfResource {
	public abstract void realize(PdfGraphicsState gs, GeneralPath s);
	public abstract boolean isColor();
	protected Paint paint; 
}
