/*
 * Hands out a new PdfMultiplyContext on each createContext call, ignoring the colour models and
 * hints.
 */
package com.obbetra.pdfviewer;

import java.awt.CompositeContext;
import java.awt.RenderingHints;
import java.awt.image.ColorModel;

class PdfMultiplyBlendMode extends PdfBlendMode {
	@Override
	public CompositeContext createContext(ColorModel srcColorModel,	ColorModel dstColorModel, RenderingHints hints) {
		return new PdfMultiplyContext();
	}
}
