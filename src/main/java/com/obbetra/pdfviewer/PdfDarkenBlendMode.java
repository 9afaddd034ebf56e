package com.obbetra.pdfviewer;

import java.awt.CompositeContext;
import java.awt.RenderingHints;
import java.awt.image.ColorModel;

/**
 * PdfDarkenBlendMode implements the darken blend mode of the PDF
 * specification. 
 *
 */
class PdfDarkenBlendMode extends PdfBlendMode
{
	/**
	 * Create the blend mode context.
	 * 
	 * @return		Blend mode context
	 */
	public CompositeContext createContext(ColorModel srcColorModel, 
			ColorModel dstColorModel, RenderingHints hints)
	{
		// A fresh context is returned for every createContext call; PdfDarkenContext keeps no
		// fields.
		return new PdfDarkenContext();
	}
}
