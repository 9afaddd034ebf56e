package com.obbetra.pdfviewer;

import java.awt.CompositeContext;
import java.awt.image.Raster;
import java.awt.image.WritableRaster;

/**
 * PdfDarkenContext implements the darken blend mode of the PDF
 * specification. 
 *
 */
class PdfDarkenContext implements CompositeContext
{
	/**
	 * Perform the composition.
	 * 
	 * @param src		Source raster, the current graphics image
	 * @param dstIn		Destination raster, the already drawn graphics image
	 * @param dstOut	Destination raster, the resulting graphics image
	 */
	
	public void compose(Raster src, Raster dstIn, WritableRaster dstOut)
	{
		// The four-element buffers expect four bands per pixel in red, green, blue, alpha order,
		// each 0 to 255.
		int x0 = src.getMinX();
		int y0 = src.getMinY();
		int x1 = x0 + src.getWidth();
		int y1 = y0 + src.getHeight();
		int x2 = dstIn.getMinX();
		int y2 = dstIn.getMinY();
		int x3 = x2 + dstIn.getWidth();
		int y3 = y2 + dstIn.getHeight();
		
		// Only the overlap of the source and destination rectangles is composed; pixels outside it
		// are left unchanged.
		int xx0 = Math.max(x0, x2);
		int yy0 = Math.max(y0, y2);
		int xx1 = Math.min(x1, x3);
		int yy1 = Math.min(y1, y3);

		int sr, sg, sb, sa, dr, dg, db, da, dor, dog, dob, doa;
		int[] srcRGBA = new int[4];
		int[] dstInRGBA = new int[4];
		int[] dstOutRGBA = new int[4];
		
		for (int y = yy0; y < yy1; y++) {
			for (int x = xx0; x < xx1; x++) {
				src.getPixel(x, y, srcRGBA);
				dstIn.getPixel(x, y, dstInRGBA);
				// Composition
				sr = srcRGBA[0];
				sg = srcRGBA[1];
				sb = srcRGBA[2];
				sa = srcRGBA[3];
				dr = dstInRGBA[0];
				dg = dstInRGBA[1];
				db = dstInRGBA[2];
				da = dstInRGBA[3];
				// Darken keeps the smaller value of each channel, e.g. s=(200,40,90),
				// d=(100,80,90) gives (100,40,90).
				dor = Math.min(sr, dr);
				dog = Math.min(sg, dg);
				dob = Math.min(sb, db);
				doa = 255;
				// Translucent pixels mix the inputs and the darken result by their alphas, over 255
				// times the result alpha, which stays 255 unless both inputs are translucent.
				if (sa < 255 && da < 255) {
					doa = sa+da-sa*da/255;
					dor = ((255-sa)*da*dr+sa*(255-da)*sr+sa*da*dor)/(255*Math.max(1, doa)); 
					dog = ((255-sa)*da*dg+sa*(255-da)*sg+sa*da*dog)/(255*Math.max(1, doa)); 
					dob = ((255-sa)*da*db+sa*(255-da)*sb+sa*da*dob)/(255*Math.max(1, doa)); 
				}
				else if (sa < 255 && da == 255) {
					dor = ((255-sa)*dr+sa*dor)/255; 
					dog = ((255-sa)*dg+sa*dog)/255; 
					dob = ((255-sa)*db+sa*dob)/255; 
				}
				else if (da < 255 && sa == 255) {
					dor = ((255-da)*sr+da*dor)/255; 
					dog = ((255-da)*sg+da*dog)/255; 
					dob = ((255-da)*sb+da*dob)/255; 
				}
				dstOutRGBA[0] = dor;
				dstOutRGBA[1] = dog;
				dstOutRGBA[2] = dob;
				dstOutRGBA[3] = doa;
				dstOut.setPixel(x, y, dstOutRGBA);
			}
		}
	}

	/**
	 * This method is needed by the CompositeContext interface but
	 * is without functionality.
	 */
	public void dispose()
	{
	}
}
