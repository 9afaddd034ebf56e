package com.obbetra.pdfviewer;

import java.awt.geom.Rectangle2D;

/**
 * PdfAnnotation contains a Rectangle2D and a PdfDestination for the hyperlink area. 
 *
 */
public class PdfAnnotation {
	
	/**
	 * Both fields are final and set once by the constructor; dest is stored as passed, with no
	 * null check.
	 */
	public final Rectangle2D rect;
	public final PdfDestination dest;

	public PdfAnnotation(float llx, float lly, float urx, float ury, PdfDestination dest)
	{
		rect = new Rectangle2D.Float(llx, lly, urx - llx, ury - lly);
		this.dest = dest;
	}

}
