package com.obbetra.pdfviewer;

import java.awt.Color;
import java.awt.geom.GeneralPath;

/**
 * PdfColorPaintResource subclasses the abstract PdfPaintResource class. It
 * holds a Java Color which is constructed with color components and 
 * an alpha value. Invalid components give a light grey color.
 *
 */
class PdfColorPaintResource extends PdfPaintResource {
	
	PdfColorPaintResource(float r, float g, float b, float alpha)
	{
		super();
		// Color(float, float, float, float) throws IllegalArgumentException when any value lies
		// outside 0.0 to 1.0.
		try {
			paint = new Color(r, g, b, alpha);
		}
		catch (IllegalArgumentException ex) {
			// On bad input the given alpha is dropped too, and the fallback grey is fully opaque.
			paint = new Color(0.75f, 0.75f, 0.75f, 1.0f);
		}
	}
	
	/**
	 * Returns a flag for this resource being a color.
	 * @return	Always <b>true</b> for this PdfColorPaintResource
	 */
	public boolean isColor()
	{
		return true;
	}

	/**
	 * Realize the resource for a path to be filled or stroked.
	 * It is empty here since a plain color needs no preparation.
	 * 
	 * @param state		Current graphics environment
	 * @param bbox		Path to be filled or stroked
	 */
	public void realize(PdfGraphicsState state, GeneralPath bbox)
	{
	}

}
