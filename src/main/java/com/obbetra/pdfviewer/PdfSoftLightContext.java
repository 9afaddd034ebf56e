package com.obbetra.pdfviewer;

import java.awt.CompositeContext;
import java.awt.image.Raster;
import java.awt.image.WritableRaster;

/**
 * The PdfSoftLightContext implements the CompositeContext for all soft light
 * shadings done by the document through the compose method on raw rasters.
 */
class PdfSoftLightContext implements CompositeContext {
    /**
     * Compositing of source and destination color spaces
     * 
     * @param src
     *            the source raster
     * @param dstIn
     *            the destination raster
     * @param dstOut
     *            the result
     */
    public void compose(Raster src, Raster dstIn, WritableRaster dstOut) {
        // Only the overlap of src and dstIn is composited. For example, src x 0..100 and dstIn x
        // 50..150 give x 50..100. Without overlap, min is not below max and both loops are
        // skipped.
        int srcIntersectMinX, srcIntersectMinY;
        int srcIntersectMaxX, srcIntersectMaxY;
        // compute intersection
        int srcRectMinX = src.getMinX();
        int srcRectMinY = src.getMinY();
        // Max values are exclusive, min plus width, which matches the < tests in the loops.
        int srcRectMaxX = srcRectMinX + src.getWidth();
        int srcRectMaxY = srcRectMinY + src.getHeight();
        int dstRectMinX = dstIn.getMinX();
        int dstRectMinY = dstIn.getMinY();
        int dstRectMaxX = dstRectMinX + dstIn.getWidth();
        int dstRectMaxY = dstRectMinY + dstIn.getHeight();
        // get max values
        srcIntersectMinX = Math.max(srcRectMinX, dstRectMinX);
        srcIntersectMinY = Math.max(srcRectMinY, dstRectMinY);
        // get min values
        srcIntersectMaxX = Math.min(srcRectMaxX, dstRectMaxX);
        srcIntersectMaxY = Math.min(srcRectMaxY, dstRectMaxY);
        // properties
        int[] srcData = new int[4];
        // Four-slot arrays assume four bands per pixel: slots 0 to 2 are color and slot 3 is
        // alpha.
        int[] dstData = new int[4];
        int[] resData = new int[4];
        for (int y = srcIntersectMinY; y < srcIntersectMaxY; ++y) {
            // loop over columns
            for (int x = srcIntersectMinX; x < srcIntersectMaxX; ++x) {
                src.getPixel(x, y, srcData);
                // Channels 0 to 2 use the same rule with integer arithmetic, which truncates. For
                // src 0 and dst 128: 128 - 255*128*127/65025 = 128 - 63 = 65. Products stay below
                // 255^3, so int does not overflow.
                dstIn.getPixel(x, y, dstData);
                // blend color values
                // Note - we use the souce alpha channel for the
                // composition process
                if (srcData[0] <= 127)
                    resData[0] = dstData[0] - (255 - 2 * srcData[0])
                            * dstData[0] * (255 - dstData[0]) / 65025;
                else {
                    // Above 127 the destination is pulled toward a curve: a cubic up to 0.25, a
                    // square root beyond it. For dst 51, tmp is 0.2, the cubic gives 0.448 (114),
                    // and with src 255 the result is 114.
                    float tmp = ((float) dstData[0]) / 255.f;
                    if (tmp <= .25f)
                        tmp = ((16 * tmp - 12) * tmp + 4) * tmp;
                    else
                        tmp = (float) Math.sqrt(tmp);
                    resData[0] = dstData[0] + (2 * srcData[0] - 255)
                            * ((int) (tmp * 255) - dstData[0]) / 255;
                }
                if (srcData[1] <= 127)
                    resData[1] = dstData[1] - (255 - 2 * srcData[1])
                            * dstData[1] * (255 - dstData[1]) / 65025;
                else {
                    float tmp = ((float) dstData[1]) / 255.f;
                    if (tmp <= .25f)
                        tmp = ((16 * tmp - 12) * tmp + 4) * tmp;
                    else
                        tmp = (float) Math.sqrt(tmp);
                    resData[1] = dstData[1] + (2 * srcData[1] - 255)
                            * ((int) (tmp * 255) - dstData[1]) / 255;
                }
                if (srcData[2] <= 127)
                    resData[2] = dstData[2] - (255 - 2 * srcData[2])
                            * dstData[2] * (255 - dstData[2]) / 65025;
                else {
                    float tmp = ((float) dstData[2]) / 255.f;
                    if (tmp <= .25f)
                        tmp = ((16 * tmp - 12) * tmp + 4) * tmp;
                    else
                        tmp = (float) Math.sqrt(tmp);
                    resData[2] = dstData[2] + (2 * srcData[2] - 255)
                            * ((int) (tmp * 255) - dstData[2]) / 255;
                }
                // set alpha channel
                resData[3] = 255;
                // blend alpha and color values with alpha values
                if (srcData[3] < 255 && dstData[3] < 255) {
                    // When both alphas are partial, the weights are dst only, src only and both,
                    // divided by 255 times the result alpha. That alpha is the union a+b-ab/255, so
                    // 128 and 128 give 192.
                    resData[3] = (srcData[3] + dstData[3] - srcData[3]
                            * dstData[3] / 255);
                    resData[0] = (((255 - srcData[3]) * dstData[3] * dstData[0]
                            + srcData[3] * (255 - dstData[3]) * srcData[0] + srcData[3]
                            * dstData[3] * resData[0]) / (255 * Math.max(1, resData[3])));
                    resData[1] = (((255 - srcData[3]) * dstData[3] * dstData[1]
                            + srcData[3] * (255 - dstData[3]) * srcData[1] + srcData[3]
                            * dstData[3] * resData[1]) / (255 * Math.max(1, resData[3])));
                    resData[2] = (((255 - srcData[3]) * dstData[3] * dstData[2]
                            + srcData[3] * (255 - dstData[3]) * srcData[2] + srcData[3]
                            * dstData[3] * resData[2]) / (255 * Math.max(1, resData[3])));
                } else if (srcData[3] < 255 && dstData[3] == 255) {
                    // With only src translucent, dst and the blend are mixed by src alpha, and
                    // alpha stays 255.
                    resData[0] = ((255 - srcData[3]) * dstData[0] + srcData[3]
                            * resData[0]) / 255;
                    resData[1] = ((255 - srcData[3]) * dstData[1] + srcData[3]
                            * resData[1]) / 255;
                    resData[2] = ((255 - srcData[3]) * dstData[2] + srcData[3]
                            * resData[2]) / 255;
                } else if (dstData[3] < 255 && srcData[3] == 255) {
                    // With only dst translucent, src and the blend are mixed by dst alpha. When
                    // both are 255 the blend is used as is.
                    resData[0] = ((255 - dstData[3]) * srcData[0] + dstData[3]
                            * resData[0]) / 255;
                    resData[1] = ((255 - dstData[3]) * srcData[1] + dstData[3]
                            * resData[1]) / 255;
                    resData[2] = ((255 - dstData[3]) * srcData[2] + dstData[3]
                            * resData[2]) / 255;
                }
                // dstOut is addressed with the same x,y as the inputs, so it must cover the
                // intersection.
                dstOut.setPixel(x, y, resData);
            }
        }
    }
    
    /**
     * If the context has allocated any resources, they are released
     */
    public void dispose() {
    }
}
