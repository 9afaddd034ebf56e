/*
 * Blend mode whose contexts ignore the color models and hints, with each call returning a new
 * exclusion context.
 */
package com.obbetra.pdfviewer;

import java.awt.CompositeContext;
import java.awt.RenderingHints;
import java.awt.image.ColorModel;

/**
 * Exclusion blend mode
 * 
 */
class PdfExclusionBlendMode extends PdfBlendMode {
	@Override
	public CompositeContext createContext(ColorModel srcColorModel, ColorModel dstColorModel, RenderingHints hints) {
		return new PdfExclusionContext();
	}
}
