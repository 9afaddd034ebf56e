package com.obbetra.pdfviewer;

import java.awt.CompositeContext;
import java.awt.RenderingHints;
import java.awt.image.ColorModel;

/**
 * PdfColorDodgeBlendMode implements the colordodge blend mode of the PDF
 * specification. 
 *
 */
class PdfColorDodgeBlendMode extends PdfBlendMode
{
	/**
	 * Create the blend mode context.
	 * 
	 * @return		Blend mode context
	 */
	public CompositeContext createContext(ColorModel srcColorModel, 
					ColorModel dstColorModel, RenderingHints hints)
	{
		// A fresh context is returned for every createContext call; PdfColorDodgeContext keeps no
		// fields.
		return new PdfColorDodgeContext();
	}
}
