/*
 * Wraps raw sample bytes, a 1-bit mask or packed ARGB ints in a BufferedImage whose colour model
 * and sample layout match the input, and keeps the interpolation flag for drawing. Each
 * constructor builds a sample model, wraps the caller's array in a DataBuffer without copying, and
 * pairs the raster with its colour model.
 */
package com.obbetra.pdfviewer;

import java.awt.Point;
import java.awt.Transparency;
import java.awt.color.ColorSpace;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.ComponentColorModel;
import java.awt.image.DataBuffer;
import java.awt.image.DataBufferByte;
import java.awt.image.DataBufferInt;
import java.awt.image.IndexColorModel;
import java.awt.image.MultiPixelPackedSampleModel;
import java.awt.image.PixelInterleavedSampleModel;
import java.awt.image.SampleModel;
import java.awt.image.SinglePixelPackedSampleModel;
import java.awt.image.WritableRaster;

class PdfImageResource extends PdfResource
{
	// Constructor ordinary image
	PdfImageResource(int width, int height, int bitsPerComponent, int samplesPerPixel, byte[] data, int[] palette, boolean interpolate)
	{
		// Set the color space
		ColorSpace colorSpace;
		boolean isPaletteIndexed = (palette != null);
		// Three samples or a palette give sRGB; any other count is treated as gray.
		if (samplesPerPixel == 3 || isPaletteIndexed)
		{
			colorSpace = ColorSpace.getInstance(ColorSpace.CS_sRGB);
		}
		else
		{
			// assume PdfName.DEVICEGRAY
			colorSpace = ColorSpace.getInstance(ColorSpace.CS_GRAY);
		}

		// Create a ColorModel and SampleModel
		ColorModel colorModel;
		if (isPaletteIndexed)
		{
			// Palette entries are packed RGB ints read without alpha, and trans of -1 leaves no
			// index transparent.
			colorModel = new IndexColorModel(bitsPerComponent, palette.length, palette, 0, false, -1, DataBuffer.TYPE_BYTE);
		}
		else
		{
			colorModel = new ComponentColorModel(colorSpace, false, false, Transparency.OPAQUE, DataBuffer.TYPE_BYTE);
		}
		SampleModel sampleModel;
		if (bitsPerComponent == 8)
		{
			int[] offsets = new int[samplesPerPixel];
			for (int sample = 0; sample < offsets.length; sample++)
			{
				offsets[sample] = sample;
			}
			// Offsets 0..n-1 and a stride of width*samplesPerPixel give unpadded rows: width 10
			// with 3 samples makes 30 bytes per row.
			sampleModel = new PixelInterleavedSampleModel(DataBuffer.TYPE_BYTE, width, height, samplesPerPixel, width * samplesPerPixel, offsets);
		}
		else
		{
			// Pixels of bitsPerComponent*samplesPerPixel bits are packed into bytes with each row
			// starting on a byte boundary; width 10 at 1 bit uses 2 bytes per row.
			sampleModel = new MultiPixelPackedSampleModel(DataBuffer.TYPE_BYTE, width, height, bitsPerComponent * samplesPerPixel);
		}
		DataBuffer dataBuffer = new DataBufferByte(data, data.length);
		WritableRaster raster = WritableRaster.createWritableRaster(sampleModel, dataBuffer, new Point(0, 0));
		image = new BufferedImage(colorModel, raster, false, null);
		this.interpolate = interpolate;
	}

	// Constructor image mask
	PdfImageResource(int width, int height, byte[] data, boolean interpolate)
	{
		// Create a ColorModel and SampleModel
		ColorModel colorModel = new IndexColorModel(1, 2, new int[]{0xFF000000, 0}, 0, true, 1, DataBuffer.TYPE_BYTE);
		// One bit per pixel, where the palette above makes 0 opaque black and 1 transparent.
		SampleModel sampleModel = new MultiPixelPackedSampleModel(DataBuffer.TYPE_BYTE, width, height, 1);
		DataBuffer dataBuffer = new DataBufferByte(data, data.length);
		WritableRaster raster = WritableRaster.createWritableRaster(sampleModel, dataBuffer, new Point(0, 0));
		image = new BufferedImage(colorModel, raster, false, null);
		this.interpolate = interpolate;
	}

	// Constructor AWT image
	PdfImageResource(int width, int height, int[] pixels, boolean interpolate)
	{
		// Create a ColorModel and SampleModel
		ColorModel colorModel = ColorModel.getRGBdefault();
		// The masks read each int as alpha in bits 24–31 with red, green and blue below, the
		// layout ColorModel.getRGBdefault expects.
		SampleModel sampleModel = new SinglePixelPackedSampleModel(DataBuffer.TYPE_INT, width, height, new int[]{0xFF0000, 0xFF00, 0xFF, 0xFF000000});
		DataBuffer dataBuffer = new DataBufferInt(pixels, pixels.length);
		WritableRaster raster = WritableRaster.createWritableRaster(sampleModel, dataBuffer, new Point(0, 0));
		image = new BufferedImage(colorModel, raster, colorModel.isAlphaPremultiplied(), null);
		this.interpolate = interpolate;
	}

	protected BufferedImage image;
	protected boolean interpolate;
}
