package com.obbetra.pdfviewer;

import java.awt.CompositeContext;
import java.awt.RenderingHints;
import java.awt.image.ColorModel;

/**
 * PdfDifferenceBlendMode implements the difference blend mode of the PDF
 * specification. 
 *
 */
class PdfDifferenceBlendMode extends PdfBlendMode
{
	/**
	 * Create the blend mode context.
	 * 
	 * @return		Blend mode context
	 */
	public CompositeContext createContext(ColorModel srcColorModel, 
			ColorModel dstColorModel, RenderingHints hints)
	{
		// A fresh context is returned for every createContext call on this shared blend mode
		// instance.
		return new PdfDifferenceContext();
	}
}
