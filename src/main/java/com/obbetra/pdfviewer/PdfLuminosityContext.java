/*
 * Composites a source raster onto a destination raster pixel by pixel over their overlap. For each
 * pixel, setLum is called with rr, the destination pixel and lum of the source pixel. That blend
 * in rr is then mixed with the raw source and destination colours by alpha before setPixel stores
 * it.
 */
package com.obbetra.pdfviewer;

import java.awt.image.Raster;
import java.awt.image.WritableRaster;

class PdfLuminosityContext extends PdfCompositeContext {
   	public void compose(Raster src, Raster dst, WritableRaster res) {
		int sminx = src.getMinX();
		int sminy = src.getMinY();
		int smaxx = sminx+src.getWidth();
		int smaxy = sminy+src.getHeight();
		int dminx = dst.getMinX();
		int dminy = dst.getMinY();
		int dmaxx = dminx+dst.getWidth();
		int dmaxy = dminy+dst.getHeight();
		// Only the intersection of both rasters is visited; with no overlap, maxx<=minx or
		// maxy<=miny and nothing is written.
		int minx = Math.max(sminx, dminx);
		int miny = Math.max(sminy, dminy);
		int maxx = Math.min(smaxx, dmaxx);
		int maxy = Math.min(smaxy, dmaxy);
		int[] sv = new int[4]; int[] dv = new int[4]; int[] rr = new int[4];  
        for (int y=miny; y<maxy; y++)
           for (int x=minx; x<maxx; x++) {
              src.getPixel(x, y, sv); 
              dst.getPixel(x, y, dv); 
              setLum(rr, dv, lum(sv));
              rr[3] = 255;
              // With both alphas partial, weights are (255-as)*ad for dst, as*(255-ad) for src and
              // as*ad for the blend, over 255 times the result alpha. Alpha is their union, e.g.
              // 128 and 128 give 128+128-64 = 192.
              if (sv[3]<255 && dv[3]<255) {
                 rr[3] = sv[3]+dv[3]-(sv[3]*dv[3])/255; 
                 rr[0] = ((255-sv[3])*dv[3]*dv[0]+sv[3]*(255-dv[3])*sv[0]+sv[3]*dv[3]*rr[0])/(255*Math.max(1, rr[3])); 
                 rr[1] = ((255-sv[3])*dv[3]*dv[1]+sv[3]*(255-dv[3])*sv[1]+sv[3]*dv[3]*rr[1])/(255*Math.max(1, rr[3])); 
                 rr[2] = ((255-sv[3])*dv[3]*dv[2]+sv[3]*(255-dv[3])*sv[2]+sv[3]*dv[3]*rr[2])/(255*Math.max(1, rr[3])); 
              } else if (sv[3]<255 && dv[3]==255) {
				  // With an opaque destination, a source alpha of 51, for example, gives 204 parts
				  // destination to 51 parts blend, and the result stays opaque.
				  rr[0] = ((255-sv[3])*dv[0]+sv[3]*rr[0])/255;
				  rr[1] = ((255-sv[3])*dv[1]+sv[3]*rr[1])/255;
				  rr[2] = ((255-sv[3])*dv[2]+sv[3]*rr[2])/255;				  
              } else if (dv[3]<255 && sv[3]==255) {
				  rr[0] = ((255-dv[3])*sv[0]+dv[3]*rr[0])/255;
				  rr[1] = ((255-dv[3])*sv[1]+dv[3]*rr[1])/255;
				  rr[2] = ((255-dv[3])*sv[2]+dv[3]*rr[2])/255;				  
              } 
              res.setPixel(x, y, rr); 
           }
	}
	public void dispose() {
	}
}
