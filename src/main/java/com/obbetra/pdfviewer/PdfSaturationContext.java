/*
 * Blends source pixels into destination pixels through the inherited sat, setSat, lum and setLum
 * helpers, then mixes that blend with the plain source and destination colours according to their
 * alpha. Only the rectangle where both rasters overlap is written, and the three four-sample
 * buffers are reused for every pixel.
 */
package com.obbetra.pdfviewer;

class PdfSaturationContext extends PdfCompositeContext {

  public void compose(java.awt.image.Raster src, java.awt.image.Raster dst, java.awt.image.WritableRaster result) {
    int sxmin = src.getMinX();
    int symin = src.getMinY();
    int sxmax = sxmin + src.getWidth();
    int symax = symin + src.getHeight();
    int dxmin = dst.getMinX();
    int dymin = dst.getMinY();
    int dxmax = dxmin + dst.getWidth();
    int dymax = dymin + dst.getHeight();
    int xmin = Math.max(sxmin, dxmin);
    int ymin = Math.max(symin, dymin);
    int xmax = Math.min(sxmax, dxmax);
    int ymax = Math.min(symax, dymax);
    int[] sarray = new int[4];
    int[] darray = new int[4];
    int[] oarray = new int[4];
    for (int y = ymin; y < ymax; y++)
      for (int x = xmin; x < xmax; x++) {
        src.getPixel(x, y, sarray);
        dst.getPixel(x, y, darray);
        // The blend takes its sat value from the source and its lum value from the destination and
        // is written into oarray, which the alpha steps below then read as the blended colour.
        setLum(oarray, setSat(oarray, darray, sat(sarray)),  lum(darray));
        oarray[3] = 255;
        // When both pixels are translucent, the alpha is their union and each colour weights
        // destination, source and blend: alphas 128 and 128 give 128+128-16384/255 = 192. Math.max
        // keeps two zero alphas from dividing by zero.
        if (sarray[3] < 255 && darray[3] < 255) {
          oarray[3] = sarray[3] + darray[3] - sarray[3] * darray[3] / 255;
          oarray[0] = ((255 - sarray[3]) * darray[3] * darray[0] + sarray[3] * (255 - darray[3]) * sarray[0] + sarray[3] * darray[3] * oarray[0]) / (255 * Math.max(1, oarray[3]));
          oarray[1] = ((255 - sarray[3]) * darray[3] * darray[1] + sarray[3] * (255 - darray[3]) * sarray[1] + sarray[3] * darray[3] * oarray[1]) / (255 * Math.max(1, oarray[3]));
          oarray[2] = ((255 - sarray[3]) * darray[3] * darray[2] + sarray[3] * (255 - darray[3]) * sarray[2] + sarray[3] * darray[3] * oarray[2]) / (255 * Math.max(1, oarray[3]));
        } else if (sarray[3] < 255 && darray[3] == 255) {
          oarray[0] = ((255 - sarray[3]) * darray[0] + sarray[3] * oarray[0]) / 255;
          oarray[1] = ((255 - sarray[3]) * darray[1] + sarray[3] * oarray[1]) / 255;
          oarray[2] = ((255 - sarray[3]) * darray[2] + sarray[3] * oarray[2]) / 255;
        } else if (darray[3] < 255 && sarray[3] == 255) {
          oarray[0] = ((255 - darray[3]) * sarray[0] + darray[3] * oarray[0]) / 255;
          oarray[1] = ((255 - darray[3]) * sarray[1] + darray[3] * oarray[1]) / 255;
          oarray[2] = ((255 - darray[3]) * sarray[2] + darray[3] * oarray[2]) / 255;
        }
        result.setPixel(x, y, oarray);
      }
  }

  public void dispose() {
  }
}
