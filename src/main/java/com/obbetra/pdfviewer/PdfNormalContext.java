/*
 * Composites a source raster over a destination raster pixel by pixel in their overlap, using the
 * source colour itself as the blend. That blend is then mixed by alpha in the same way as the
 * multiply, overlay and luminosity contexts.
 */
package com.obbetra.pdfviewer;

import java.awt.CompositeContext;
import java.awt.image.Raster;
import java.awt.image.WritableRaster;

class PdfNormalContext implements CompositeContext {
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
		int[] sv = new int[4]; int[] dv = new int[4]; int[] rr = new int[4];  
        for (int y=miny; y<maxy; y++)
           for (int x=minx; x<maxx; x++) {
              src.getPixel(x, y, sv); 
              dst.getPixel(x, y, dv); 
              rr[0] = sv[0]; 
              rr[1] = sv[1]; 
              rr[2] = sv[2]; 
              // Alpha 255 survives only when both pixels are opaque, the one case no branch below
              // matches.
              rr[3] = 255;
              // With both alphas partial, the alpha is as+ad-as*ad/255, e.g. 255-alpha 0 and 100
              // give 100. The colour is a weighted mix over 255 times that alpha.
              if (sv[3]<255 && dv[3]<255) {
                 rr[3] = sv[3]+dv[3]-(sv[3]*dv[3])/255; 
                 rr[0] = ((255-sv[3])*dv[3]*dv[0]+sv[3]*(255-dv[3])*sv[0]+sv[3]*dv[3]*rr[0])/(255*Math.max(1, rr[3])); 
                 rr[1] = ((255-sv[3])*dv[3]*dv[1]+sv[3]*(255-dv[3])*sv[1]+sv[3]*dv[3]*rr[1])/(255*Math.max(1, rr[3])); 
                 rr[2] = ((255-sv[3])*dv[3]*dv[2]+sv[3]*(255-dv[3])*sv[2]+sv[3]*dv[3]*rr[2])/(255*Math.max(1, rr[3])); 
              } else if (sv[3]<255 && dv[3]==255) {
				  // Opaque destination: black at source alpha 128 over a channel of 200 gives
				  // (127*200+128*0)/255 = 99, and alpha stays 255.
				  rr[0] = ((255-sv[3])*dv[0]+sv[3]*rr[0])/255;
				  rr[1] = ((255-sv[3])*dv[1]+sv[3]*rr[1])/255;
				  rr[2] = ((255-sv[3])*dv[2]+sv[3]*rr[2])/255;				  
              } else if (dv[3]<255 && sv[3]==255) {
				  // Here the blend equals the source, so the weights add up to 255 and the source
				  // colour comes through unchanged.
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
