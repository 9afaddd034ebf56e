package com.obbetra.pdfviewer;

import java.awt.CompositeContext;
import java.awt.RenderingHints;
import java.awt.image.ColorModel;

/**
 * PdfColorBlendMode implements the color blend mode of the PDF
 * specification. 
 *
 */
class PdfColorBlendMode extends PdfBlendMode
{
	/**
	 * Create the blend mode context.
	 * 
	 * @return		Blend mode context
	 */
	public CompositeContext createContext(ColorModel srcColorModel, 
			ColorModel dstColorModel, RenderingHints hints)
	{
		// A fresh context is returned for every createContext call; PdfColorContext keeps no
		// fields.
		return new PdfColorContext();
	}
}
