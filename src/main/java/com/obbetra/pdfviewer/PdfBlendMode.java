/*
 * Maps integer blend mode codes to Composite objects that Graphics2D uses when drawing. Each
 * PdfBlendMode subclass is created lazily on its first request and kept in a static field, so
 * later calls for the same code return that same object. Subclasses only implement createContext,
 * which hands back a CompositeContext whose compose method blends source and destination rasters
 * pixel by pixel. Code 0 (NORMAL or COMPATIBLE) is answered with the library's source-over
 * AlphaComposite instead of a custom context, and codes outside 0 to 15 yield null.
 */
package com.obbetra.pdfviewer;

import java.awt.AlphaComposite;
import java.awt.Composite;
import java.awt.CompositeContext;
import java.awt.RenderingHints;
import java.awt.image.ColorModel;

/**
 * PdfBlendMode is an abstract class for the different blend modes implemented in
 * this package.
 *
 */
abstract class PdfBlendMode implements Composite
{
	static final int NORMAL      = 0;
	/**
	 * COMPATIBLE has the same value as NORMAL, so both reach the NORMAL case; giving it its own
	 * case label would not compile as a duplicate.
	 */
	static final int COMPATIBLE  = 0;
	static final int MULTIPLY    = 1;
	static final int SCREEN      = 2;
	static final int OVERLAY     = 3;
	static final int DARKEN      = 4;
	static final int LIGHTEN     = 5;
	static final int COLORDODGE  = 6;
	static final int COLORBURN   = 7;
	static final int HARDLIGHT   = 8;
	static final int SOFTLIGHT   = 9;
	static final int DIFFERENCE  = 10;
	static final int EXCLUSION   = 11;
	static final int HUE         = 12;
	static final int SATURATION  = 13;
	static final int COLOR       = 14;
	static final int LUMINOSITY  = 15;
	
	/**
	 * Per-mode cache, null until getInstance first asks for that mode and written nowhere else.
	 */
	private static PdfBlendMode normal = null;
	private static PdfBlendMode multiply = null;
	private static PdfBlendMode screen = null;
	private static PdfBlendMode overlay = null;
	private static PdfBlendMode darken = null;
	private static PdfBlendMode lighten = null;
	private static PdfBlendMode colordodge = null;
	private static PdfBlendMode colorburn = null;
	private static PdfBlendMode hardlight = null;
	private static PdfBlendMode softlight = null;
	private static PdfBlendMode difference = null;
	private static PdfBlendMode exclusion = null;
	private static PdfBlendMode hue = null;
	private static PdfBlendMode saturation = null;
	private static PdfBlendMode color = null;
	private static PdfBlendMode luminosity = null;
	
	/**
	 * Return the blend mode implementation for the given blend mode.
	 * For the normal blend mode the standard source-over AlphaComposite
	 * is returned.
	 * 
	 * @param mode	Blend mode, NORMAL, MULTIPLY, SCREEN, etc. 
	 * @return		Blend mode implementation, or null for an unknown mode
	 */
	static Composite getInstance(int mode)
	{
		// Return the blendmode
		switch (mode) {
		case NORMAL: 
			if (normal == null) {
				normal = new PdfNormalBlendMode();
			}	
			// Source-over already covers the normal mode, so no per-pixel context is needed for
			// code 0.
			return AlphaComposite.getInstance(AlphaComposite.SRC_OVER);
		case MULTIPLY: 
			// Every case follows this pattern: build the instance on first use, then return the
			// cached one, so repeated operators share one Composite.
			if (multiply == null) {
				multiply = new PdfMultiplyBlendMode();
			}	
			return multiply;
		case SCREEN: 
			if (screen == null) {
				screen = new PdfScreenBlendMode();
			}	
			return screen;
		case OVERLAY: 
			if (overlay == null) {
				overlay = new PdfOverlayBlendMode();
			}	
			return overlay;
		case DARKEN: 
			if (darken == null) {
				darken = new PdfDarkenBlendMode();
			}	
			return darken;
		case LIGHTEN:
			if (lighten == null) {
				lighten = new PdfLightenBlendMode();
			}	
			return lighten;
		case COLORDODGE: 
			if (colordodge == null) {
				colordodge = new PdfColorDodgeBlendMode();
			}	
			return colordodge;
		case COLORBURN: 
			if (colorburn == null) {
				colorburn = new PdfColorBurnBlendMode();
			}	
			return colorburn;
		case HARDLIGHT: 
			if (hardlight == null) {
				hardlight = new PdfHardLightBlendMode();
			}	
			return hardlight;
		case SOFTLIGHT:
			if (softlight == null) {
				softlight = new PdfSoftLightBlendMode();
			}	
			return softlight;
		case DIFFERENCE: 
			if (difference == null) {
				difference = new PdfDifferenceBlendMode();
			}	
			return difference;
		case EXCLUSION: 
			if (exclusion == null) {
				exclusion = new PdfExclusionBlendMode();
			}	
			return exclusion;
		case HUE: 
			if (hue == null) {
				hue = new PdfHueBlendMode();
			}	
			return hue;
		case SATURATION: 
			if (saturation == null) {
				saturation = new PdfSaturationBlendMode();
			}	
			return saturation;
		case COLOR:
			if (color == null) {
				color = new PdfColorBlendMode();
			}	
			return color;
		case LUMINOSITY:
			if (luminosity == null) {
				luminosity = new PdfLuminosityBlendMode();
			}	
			return luminosity;
		}
		// Any code without a case, such as negative values or 16 and above, ends here, and the
		// caller receives null.
		return null;
	}
	
	/**
	 * The subclasses shown build a new context on each call and ignore the colour models and
	 * hints. Their contexts read four ints per pixel as RGBA.
	 */
	public abstract CompositeContext createContext(ColorModel srcColorModel, ColorModel dstColorModel, RenderingHints hints);
}
