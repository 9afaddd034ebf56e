package com.obbetra.pdfviewer;

import java.awt.CompositeContext;
import java.awt.image.Raster;
import java.awt.image.WritableRaster;

/**
 * PdfCompositeContext implements the helper methods needed by the blend modes hue,
 * saturation, color, and luminosity of the PDF specification. 
 *
 */
abstract class PdfCompositeContext implements CompositeContext
{
	/**
	 * Perform the composition.
	 * 
	 * @param src		Source raster, the current graphics image
	 * @param dstIn		Destination raster, the already drawn graphics image
	 * @param dstOut	Destination raster, the resulting graphics image
	 */
	abstract public void compose(Raster src, Raster dstIn, WritableRaster dstOut);
		
	/**
	 * This method is needed by the CompositeContext interface.
	 */
	abstract public void dispose();
	
	/**
	 * The luminosity of a color is calculated with the PDF specification
	 * 
	 * @param c		Color with three components
	 * @return		Calculated luminosity
	 */
	protected int lum(int[] c)
	{
		// The weights 77, 151 and 28 sum to 256, so grey (v,v,v) returns v. Inputs outside 0 to
		// 255, as passed from setLum before clipping, give values outside that range.
		return (77*c[0]+151*c[1]+28*c[2])/256;
	}

	/**
	 * The saturation of a color is calculated with the PDF specification
	 * 
	 * @param c		Color with three components
	 * @return		Calculated saturation
	 */
	protected int sat(int[] c)
	{
		// E.g. (200,50,100) gives 200-50 = 150; a grey gives 0.
		return Math.max(c[0], Math.max(c[1], c[2])) - Math.min(c[0], Math.min(c[1], c[2]));
	}

	/**
	 * If the color has a component below 0% or above 100%, the color must  
	 * be clipped (corrected) before it can be used. This is done with the PDF 
	 * specification.
	 * 
	 * @param c		Color to be clipped 
	 * @return		Clipped color
	 */
	protected int[] clip(int[] c)
	{
		// The array is changed in place and also returned. l, n and x are all taken before either
		// correction runs.
		int l = lum(c);
		int n = Math.min(c[0], Math.min(c[1], c[2]));
		int x = Math.max(c[0], Math.max(c[1], c[2]));
		// The int values are widened to float for these comparisons, which matches a plain integer
		// test.
		if (n < 0.0f) {
			c[0] = l + (c[0]-l)*l/(l-n);
			c[1] = l + (c[1]-l)*l/(l-n);
			c[2] = l + (c[2]-l)*l/(l-n);
		}
		if (x > 255.0f) {
			c[0] = l + (c[0]-l)*(255-l)/(x-l);
			c[1] = l + (c[1]-l)*(255-l)/(x-l);
			c[2] = l + (c[2]-l)*(255-l)/(x-l);
		}
		return c;
	}

	/**
	 * Convert a color so that it has the specified luminosity.
	 * This is done with the PDF specification.
	 * 
	 * @param dst	Resulting color
	 * @param c		Color to be converted 
	 * @param l		Required luminosity
	 * @return		Color with specified luminosity
	 */
	protected int[] setLum(int[] dst, int[] c, int l)
	{
		// The offset d is computed before dst is written, so dst may be the same array as c. The
		// result is passed through clip.
		int d = l - lum(c);
		dst[0] = c[0] + d;
		dst[1] = c[1] + d;
		dst[2] = c[2] + d;
		return clip(dst);
	}
	
	/**
	 * Convert a color so that it has the specified saturation.
	 * This is done with the PDF specification.
	 * 
	 * @param dst	Resulting color
	 * @param c		Color to be converted 
	 * @param s		Required saturation
	 * @return		Color with specified saturation
	 */
	protected int[] setSat(int[] dst, int[] c, int s)
	{
		// Indices of the smallest, middle and largest components; with c[0] == c[1], index 1
		// counts as min.
		int min, mid, max;
		if (c[0] < c[1]) {
			min = 0;
			max = 1;
		}
		else {
			min = 1;
			max = 0;
		}
		if (c[2] > c[max]) {
			mid = max;
			max = 2;
		}
		else if (c[2] < c[min]) {
			mid = min;
			min = 2;
		}
		else {
			mid = 2;
		}
		// E.g. (200,50,100) with s=60 gives (60,0,20). A grey input has no spread, so every
		// component becomes 0.
		if (c[max] > c[min]) {
			dst[mid] = (c[mid]-c[min])*s/(c[max]-c[min]);
			dst[max] = s; 
		}
		else {
			dst[mid] = 0;
			dst[max] = 0; 
		}
		dst[min] = 0; 
		return dst;
	}
}
