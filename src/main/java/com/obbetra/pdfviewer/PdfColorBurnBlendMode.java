package com.obbetra.pdfviewer;

import java.awt.CompositeContext;
import java.awt.RenderingHints;
import java.awt.image.ColorModel;

/**
 * PdfColorBurnBlendMode implements the colorburn blend mode of the PDF
 * specification. 
 *
 */
class PdfColorBurnBlendMode extends PdfBlendMode
{
	/**
	 * Create the blend mode context.
	 * 
	 * @return		Blend mode context
	 */
	public CompositeContext createContext(ColorModel srcColorModel, 
					ColorModel dstColorModel, RenderingHints hints)
	{
		// A fresh context is returned for every createContext call; PdfColorBurnContext keeps no
		// fields.
		return new PdfColorBurnContext();
	}
}
