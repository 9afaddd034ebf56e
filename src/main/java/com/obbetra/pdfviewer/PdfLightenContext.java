package com.obbetra.pdfviewer;

import java.awt.CompositeContext;
import java.awt.image.Raster;
import java.awt.image.WritableRaster;

/**
 * A <code>CompositeContext</code> that implements the <code>Lighten</code>
 * blend mode.
 */
class PdfLightenContext implements CompositeContext
{
	/**
	 * Composes two images.
	 */
	public void compose(Raster srcIn, Raster dstIn, WritableRaster dstOut)
	{
		int minSrcX = srcIn.getMinX(), minSrcY = srcIn.getMinY();
		int minDstX = dstIn.getMinX(), minDstY = dstIn.getMinY();
		int maxSrcX = minSrcX + srcIn.getWidth(), maxSrcY = minSrcY + srcIn.getHeight();
		int maxDstX = minDstX + dstIn.getWidth(), maxDstY = minDstY + dstIn.getHeight();

		// Only the overlap of the two rasters is composed, and both are read at the same
		// coordinates.
		int minX = Math.max(minSrcX, minDstX);
		int minY = Math.max(minSrcY, minDstY);
		int maxX = Math.min(maxSrcX, maxDstX);
		int maxY = Math.min(maxSrcY, maxDstY);

		int[] srcPixel = new int[4];
		int[] dstPixel = new int[4];
		int[] blendPixel = new int[4];

		// Process each pixel in the intersection
		for (int dstY = minY; dstY < maxY; dstY++)
		{
			for (int dstX = minX; dstX < maxX; dstX++)
			{
				// Get the pixels
				srcIn.getPixel(dstX, dstY, srcPixel);
				dstIn.getPixel(dstX, dstY, dstPixel);

				// Compute the blend
				blendPixel[0] = Math.max(srcPixel[0], dstPixel[0]);
				blendPixel[1] = Math.max(srcPixel[1], dstPixel[1]);
				blendPixel[2] = Math.max(srcPixel[2], dstPixel[2]);
				// Lighten keeps the larger value of each channel, so 100 and 180 give 180. Alpha
				// starts opaque and is kept when both pixels are opaque.
				blendPixel[3] = 255;

				// Weights the backdrop, the source and the blend by their coverages. Dividing by
				// 255 times the result alpha removes the alpha factors.
				if (srcPixel[3] < 255 && dstPixel[3] < 255)
				{
					// Both source and destination alphas non-unity
					// The result alpha is the union of the two coverages. For example, 128 and 128
					// give 128+128-64 = 192.
					blendPixel[3] = srcPixel[3] + dstPixel[3] - (srcPixel[3] * dstPixel[3]) / 255;
					blendPixel[0] = ((255 - srcPixel[3]) * dstPixel[3] * dstPixel[0] + srcPixel[3] * (255 - dstPixel[3]) * srcPixel[0] +
						srcPixel[3] * dstPixel[3] * blendPixel[0]) / (255 * Math.max(1, blendPixel[3]));
					blendPixel[1] = ((255 - srcPixel[3]) * dstPixel[3] * dstPixel[1] + srcPixel[3] * (255 - dstPixel[3]) * srcPixel[1] +
						srcPixel[3] * dstPixel[3] * blendPixel[1]) / (255 * Math.max(1, blendPixel[3]));
					blendPixel[2] = ((255 - srcPixel[3]) * dstPixel[3] * dstPixel[2] + srcPixel[3] * (255 - dstPixel[3]) * srcPixel[2] +
						srcPixel[3] * dstPixel[3] * blendPixel[2]) / (255 * Math.max(1, blendPixel[3]));
				}
				else if (srcPixel[3] < 255 && dstPixel[3] == 255)
				{
					// Source alpha non-unity and destination alpha unity
					blendPixel[0] = ((255 - srcPixel[3]) * dstPixel[0] + srcPixel[3] * blendPixel[0]) / 255;
					blendPixel[1] = ((255 - srcPixel[3]) * dstPixel[1] + srcPixel[3] * blendPixel[1]) / 255;
					blendPixel[2] = ((255 - srcPixel[3]) * dstPixel[2] + srcPixel[3] * blendPixel[2]) / 255;
				}
				else if (dstPixel[3] < 255 && srcPixel[3] == 255)
				{
					// Destination alpha non-unity and source alpha unity
					blendPixel[0] = ((255 - dstPixel[3]) * srcPixel[0] + dstPixel[3] * blendPixel[0]) / 255;
					blendPixel[1] = ((255 - dstPixel[3]) * srcPixel[1] + dstPixel[3] * blendPixel[1]) / 255;
					blendPixel[2] = ((255 - dstPixel[3]) * srcPixel[2] + dstPixel[3] * blendPixel[2]) / 255;
				}

				// Set the blended pixel
				dstOut.setPixel(dstX, dstY, blendPixel);
			}
		}
	}

	/**
	 * Performs any necessary cleanup.
	 */
	public void dispose()
	{
		// Do nothing
	}
}
