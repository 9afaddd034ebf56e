package com.obbetra.pdfviewer;

import java.awt.CompositeContext;
import java.awt.RenderingHints;
import java.awt.image.ColorModel;

/**
 * A <code>PdfBlendMode</code> that implements the <code>Lighten</code> blend
 * mode.
 */
class PdfLightenBlendMode extends PdfBlendMode
{
	/**
	 * Returns a new context on each call; the colour models and hints are not used.
	 */
	public CompositeContext createContext(ColorModel srcColorModel, ColorModel dstColorModel, RenderingHints hints)
	{
		return new PdfLightenContext();
	}
}
