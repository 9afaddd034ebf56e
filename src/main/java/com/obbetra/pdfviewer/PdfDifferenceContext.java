/*
 * Java2D composite context that writes the per-band absolute difference of source and destination
 * pixels, then mixes that difference back with the original colors according to their alphas. Only
 * the overlap of the source and destination rasters is visited, one pixel at a time, and each
 * result goes to dstOut at the same coordinates. Three int[4] buffers are reused for every pixel,
 * with bands read as red, green, blue, alpha and 255 treated as opaque.
 */
package com.obbetra.pdfviewer;

import java.awt.CompositeContext;
import java.awt.image.Raster;
import java.awt.image.WritableRaster;

class PdfDifferenceContext implements CompositeContext {
	@Override
	public void compose(Raster src, Raster dstIn, WritableRaster dstOut) {
		int src_minx = src.getMinX();
		int src_miny = src.getMinY();
		int src_maxx = src_minx + src.getWidth();
		int src_maxy = src_miny + src.getHeight();
		int dst_minx = dstIn.getMinX();
		int dst_miny = dstIn.getMinY();
		int dst_maxx = dst_minx + dstIn.getWidth();
		int dst_maxy = dst_miny + dstIn.getHeight();
		// The loop bounds are the intersection of both rasters; if they do not overlap, maxx <=
		// minx or maxy <= miny and nothing is written.
		int minx = Math.max(src_minx, dst_minx);
		int miny = Math.max(src_miny, dst_miny);
		int maxx = Math.min(src_maxx, dst_maxx);
		int maxy = Math.min(src_maxy, dst_maxy);
		int[] c1 = new int[4];
		int[] c2 = new int[4];
		int[] r = new int[4];
		for (int y = miny; y < maxy; y++) {
			for (int x = minx; (x < maxx); x++) {
				src.getPixel(x, y, c1);
				dstIn.getPixel(x, y, c2);
				// -- create an intermediate result from each color band, by difference
				r[0] = Math.abs(c1[0] - c2[0]);
				r[1] = Math.abs(c1[1] - c2[1]);
				r[2] = Math.abs(c1[2] - c2[2]);
				// Alpha defaults to opaque and is only recomputed when both inputs are
				// translucent.
				r[3] = 255;
				// -- blend the result with the original colors, using each alpha as a blend factor
				if ((c1[3] < 255) && (c2[3] < 255)) {
					// Combined coverage is a1 + a2 - a1*a2/255, so 128 and 128 give 128 + 128 - 64
					// = 192; Math.max(1, ...) below stops two fully transparent pixels from
					// dividing by zero.
					r[3] = c1[3] + c2[3] - (c1[3] * c2[3]) / 255;
					r[0] = ((255 - c1[3]) * c2[3] * c2[0] + c1[3] * (255 - c2[3]) * c1[0] + c1[3] * c2[3] * r[0]) / (255 * Math.max(1, r[3]));
					r[1] = ((255 - c1[3]) * c2[3] * c2[1] + c1[3] * (255 - c2[3]) * c1[1] + c1[3] * c2[3] * r[1]) / (255 * Math.max(1, r[3]));
					r[2] = ((255 - c1[3]) * c2[3] * c2[2] + c1[3] * (255 - c2[3]) * c1[2] + c1[3] * c2[3] * r[2]) / (255 * Math.max(1, r[3]));
				} else if ((c1[3] < 255) && (c2[3] == 255)) {
					// For a translucent source over an opaque destination, the result mixes the
					// destination color and the difference by source alpha: red 255 at alpha 128
					// over red 55 gives (127*55 + 128*200)/255 = 127.
					r[0] = ((255 - c1[3]) * c2[0] + c1[3] * r[0]) / 255;
					r[1] = ((255 - c1[3]) * c2[1] + c1[3] * r[1]) / 255;
					r[2] = ((255 - c1[3]) * c2[2] + c1[3] * r[2]) / 255;
				} else if ((c2[3] < 255) && (c1[3] == 255)) {
					r[0] = ((255 - c2[3]) * c1[0] + c2[3] * r[0]) / 255;
					r[1] = ((255 - c2[3]) * c1[1] + c2[3] * r[1]) / 255;
					r[2] = ((255 - c2[3]) * c1[2] + c2[3] * r[2]) / 255;
				}
				// When both alphas are 255 no branch runs, so the plain difference is written
				// unchanged.
				dstOut.setPixel(x, y, r);
			}
		}
	}
	
	/**
	 * There is nothing to release, because compose keeps no state between calls.
	 */
	@Override
	public void dispose() {
	}
}
