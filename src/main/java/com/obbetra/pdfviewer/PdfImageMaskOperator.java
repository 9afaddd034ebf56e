package com.obbetra.pdfviewer;

import java.awt.Color;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.DataBuffer;
import java.awt.image.IndexColorModel;
import java.awt.image.WritableRaster;

/**
 * Draws a 1-bit stencil mask filled with either a solid colour or a pattern paint.
 */
class PdfImageMaskOperator extends PdfOperator
{
	/**
	 * Constructs a <code>PdfImageMaskOperator</code> object.
	 */
	PdfImageMaskOperator(PdfImageResource image, PdfPaintResource paint)
	{
		this.image = image;
		this.paint = paint;
	}

	/**
	 * Draws the operator.
	 */
	public void draw(PdfGraphicsState state)
	{
		if (paint.isColor())
		{
			Color color = (Color)paint.paint;
			int red = color.getRed(), green = color.getGreen(), blue = color.getBlue();
			// The two-entry palette makes index 0 the fill colour, with its alpha, and index 1 fully
			// transparent, so mask bits of 0 paint and bits of 1 let the page show through.
			IndexColorModel colorModel = new IndexColorModel(1, 2, new int[]{(color.getAlpha() << 24) | (red << 16) | (green << 8) | blue, 0}, 0, true, 1, DataBuffer.TYPE_BYTE);
			WritableRaster raster = image.image.getRaster();
			// Replaces the resource's image with one that shares the same raster, so later draws
			// use this colour.
			image.image = new BufferedImage(colorModel, raster, false, null);

			Object interpolation = image.interpolate ? RenderingHints.VALUE_INTERPOLATION_BICUBIC : RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR;
			state.g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION, interpolation);
			// The destination corners (0,1) and (1,0) flip the image vertically, putting row 0 at
			// the top of the unit square.
			state.g2.drawImage(image.image, 0, 1, 1, 0, 0, 0, image.image.getWidth(), image.image.getHeight(), null);
		}
		else
		{
			double[] pts = new double[4];
			pts[0] = 1.0F; pts[1] = 0.0F; pts[2] = 0.0F; pts[3] = 1.0F;
			state.g2.getTransform().deltaTransform(pts, 0, pts, 0, 2);
			// Gives the lengths of the unit square's sides in device pixels, which stay the same
			// under turned and flipped transforms. Both values must be at least 1 for the
			// BufferedImage below.
			int width = Math.max(1, (int)Math.hypot(pts[0], pts[1]));
			int height = Math.max(1, (int)Math.hypot(pts[2], pts[3]));

			BufferedImage paintImage = new BufferedImage(width, height, BufferedImage.TYPE_4BYTE_ABGR);
			AffineTransform transform = new AffineTransform(width, 0.0F, 0.0F, height, 0.0F, 0.0F);
			PdfGraphicsState gstate = new PdfGraphicsState(paintImage.createGraphics(), transform);
			gstate.g2.transform(transform);
			Rectangle2D.Float rect = new Rectangle2D.Float(0.0F, 0.0F, 1.0F, 1.0F);
			gstate.g2.clip(rect);
			// The pattern is realized over the unit square and painted across all of paintImage.
			paint.realize(state, new GeneralPath(rect));
			gstate.g2.setPaint(paint.paint);
			gstate.g2.fill(rect);
			gstate.g2.dispose();

			BufferedImage maskImage = new BufferedImage(width, height, BufferedImage.TYPE_4BYTE_ABGR);
			gstate = new PdfGraphicsState(maskImage.createGraphics(), transform);
			gstate.g2.transform(transform);
			// The mask is drawn with the same vertical flip and at the same size as the paint.
			gstate.g2.drawImage(image.image, 0, 1, 1, 0, 0, 0, image.image.getWidth(), image.image.getHeight(), null);
			gstate.g2.dispose();

			int[] paintAlpha = new int[width];
			int[] maskAlpha = new int[width];
			WritableRaster paintRaster = paintImage.getRaster();
			WritableRaster maskRaster = maskImage.getRaster();
			for (int row = 0; row < height; row++)
			{
				paintRaster.getSamples(0, row, width, 1, 3, paintAlpha);
				maskRaster.getSamples(0, row, width, 1, 3, maskAlpha);
				for (int col = 0; col < width; col++)
				{
					// Multiplies the paint alpha by the mask alpha, so an opaque mask pixel keeps
					// the paint and a clear one removes it. For example, 200*128/255 = 100.
					paintAlpha[col] = (paintAlpha[col] * maskAlpha[col]) / 255;
				}
				paintRaster.setSamples(0, row, width, 1, 3, paintAlpha);
			}
			state.g2.drawImage(paintImage, 0, 0, 1, 1, 0, 0, width, height, null);
		}
	}

	protected PdfImageResource image;
	protected PdfPaintResource paint;
}
