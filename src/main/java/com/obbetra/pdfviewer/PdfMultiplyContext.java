/*
 * Multiplies source and destination colour channels pixel by pixel over the overlap of the two
 * rasters and writes the result. The product is then mixed with the raw colours by alpha, with the
 * same formulas as the normal, overlay and luminosity contexts.
 */
package com.obbetra.pdfviewer;

import java.awt.CompositeContext;
import java.awt.image.Raster;
import java.awt.image.WritableRaster;

class PdfMultiplyContext implements CompositeContext {
   	public void compose(Raster src, Raster dst, WritableRaster res) {
		int sminx = src.getMinX();
		int sminy = src.getMinY();
		int smaxx = sminx+src.getWidth();
		int smaxy = sminy+src.getHeight();
		int dminx = dst.getMinX();
		int dminy = dst.getMinY();
		int dmaxx = dminx+dst.getWidth();
		int dmaxy = dminy+dst.getHeight();
		// Only the area covered by both rasters is written; with no overlap the loops run zero
		// times.
		int minx = Math.max(sminx, dminx);
		int miny = Math.max(sminy, dminy);
		int maxx = Math.min(smaxx, dmaxx);
		int maxy = Math.min(smaxy, dmaxy);
		int[] sv = new int[4]; int[] dv = new int[4]; int[] rv = new int[4];  
        for (int y=miny; y<maxy; y++)
           for (int x=minx; x<maxx; x++) {
              src.getPixel(x, y, sv); 
              dst.getPixel(x, y, dv); 
              // Products are scaled back to 0..255, e.g. 200 and 128 give 25600/255 = 100, while
              // 255 leaves the other channel unchanged.
              rv[0] = (dv[0]*sv[0])/255; 
              rv[1] = (dv[1]*sv[1])/255; 
              rv[2] = (dv[2]*sv[2])/255; 
              rv[3] = 255;
              if (sv[3]<255 && dv[3]<255) {
                 // The result alpha is the union of both alphas. Math.max(1, ...) below keeps the
                 // divisor nonzero when both alphas are 0, and the numerator is then 0 as well.
                 rv[3] = sv[3]+dv[3]-(sv[3]*dv[3])/255; 
                 rv[0] = ((255-sv[3])*dv[3]*dv[0]+sv[3]*(255-dv[3])*sv[0]+sv[3]*dv[3]*rv[0])/(255*Math.max(1, rv[3])); 
                 rv[1] = ((255-sv[3])*dv[3]*dv[1]+sv[3]*(255-dv[3])*sv[1]+sv[3]*dv[3]*rv[1])/(255*Math.max(1, rv[3])); 
                 rv[2] = ((255-sv[3])*dv[3]*dv[2]+sv[3]*(255-dv[3])*sv[2]+sv[3]*dv[3]*rv[2])/(255*Math.max(1, rv[3])); 
              } else if (sv[3]<255 && dv[3]==255) {
				  rv[0] = ((255-sv[3])*dv[0]+sv[3]*rv[0])/255;
				  rv[1] = ((255-sv[3])*dv[1]+sv[3]*rv[1])/255;
				  rv[2] = ((255-sv[3])*dv[2]+sv[3]*rv[2])/255;				  
              } else if (dv[3]<255 && sv[3]==255) {
				  rv[0] = ((255-dv[3])*sv[0]+dv[3]*rv[0])/255;
				  rv[1] = ((255-dv[3])*sv[1]+dv[3]*rv[1])/255;
				  rv[2] = ((255-dv[3])*sv[2]+dv[3]*rv[2])/255;				  
              } 
              res.setPixel(x, y, rv); 
           }		
	}
	public void dispose() {
	}
}
