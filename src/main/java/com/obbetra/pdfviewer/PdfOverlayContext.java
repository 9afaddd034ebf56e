/*
 * Applies an overlay blend per channel, pixel by pixel, over the overlap of the source and
 * destination rasters. It chooses between multiplying and screening the source with the doubled
 * destination channel. The blend is then mixed with the raw colours by alpha, like the other blend
 * contexts, before it is written.
 */
package com.obbetra.pdfviewer;

import java.awt.CompositeContext;
import java.awt.image.Raster;
import java.awt.image.WritableRaster;

class PdfOverlayContext implements CompositeContext {
   	public void compose(Raster src, Raster dst, WritableRaster res) {
		int sminx = src.getMinX();
		int sminy = src.getMinY();
		int smaxx = sminx+src.getWidth();
		int smaxy = sminy+src.getHeight();
		int dminx = dst.getMinX();
		int dminy = dst.getMinY();
		int dmaxx = dminx+dst.getWidth();
		int dmaxy = dminy+dst.getHeight();
		int minx = Math.max(sminx, dminx);
		int miny = Math.max(sminy, dminy);
		int maxx = Math.min(smaxx, dmaxx);
		int maxy = Math.min(smaxy, dmaxy);
		int[] sv = new int[4]; int[] dv = new int[4]; int[] rr = new int[4]; int d2; 
        for (int y=miny; y<maxy; y++)
           for (int x=minx; x<maxx; x++) {
              src.getPixel(x, y, sv); 
              dst.getPixel(x, y, dv); 
              // d2 doubles the destination channel, minus 255 above 127, and is recomputed for
              // each channel.
              d2 = (dv[0]<=127 ? 2*dv[0] : 2*dv[0]-255);
              // A dark destination multiplies, e.g. d 64 and s 100 give 128*100/255 = 50. A light
              // destination screens, e.g. d 200 and s 100 give 145+100-56 = 189.
              rr[0] = (dv[0]<=127 ? d2*sv[0]/255 : d2+sv[0]-(d2*sv[0])/255); 
              d2 = (dv[1]<=127 ? 2*dv[1] : 2*dv[1]-255);
              rr[1] = (dv[1]<=127 ? d2*sv[1]/255 : d2+sv[1]-(d2*sv[1])/255);
              d2 = (dv[2]<=127 ? 2*dv[2] : 2*dv[2]-255); 
              rr[2] = (dv[2]<=127 ? d2*sv[2]/255 : d2+sv[2]-(d2*sv[2])/255);
              rr[3] = 255;
              // When both alphas are partial, the result alpha is their union, and Math.max(1,
              // ...) keeps two zero alphas from dividing by zero.
              if (sv[3]<255 && dv[3]<255) {
                 rr[3] = sv[3]+dv[3]-(sv[3]*dv[3])/255; 
                 rr[0] = ((255-sv[3])*dv[3]*dv[0]+sv[3]*(255-dv[3])*sv[0]+sv[3]*dv[3]*rr[0])/(255*Math.max(1, rr[3])); 
                 rr[1] = ((255-sv[3])*dv[3]*dv[1]+sv[3]*(255-dv[3])*sv[1]+sv[3]*dv[3]*rr[1])/(255*Math.max(1, rr[3])); 
                 rr[2] = ((255-sv[3])*dv[3]*dv[2]+sv[3]*(255-dv[3])*sv[2]+sv[3]*dv[3]*rr[2])/(255*Math.max(1, rr[3])); 
              } else if (sv[3]<255 && dv[3]==255) {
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
