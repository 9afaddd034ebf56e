/*
 * Draws an image resource into the unit square of the current transform, using bicubic or
 * nearest-neighbour interpolation as the resource's flag says.
 */
package com.obbetra.pdfviewer;

import java.awt.RenderingHints;

class PdfImageOperator extends PdfOperator
{
	/**
	 * Constructs a <code>PdfImageOperator</code> object.
	 */
	PdfImageOperator(PdfImageResource image)
	{
		this.image = image;
	}

	/**
	 * Draws the operator.
	 */
	public void draw(PdfGraphicsState state)
	{
		Object interpolation = image.interpolate ? RenderingHints.VALUE_INTERPOLATION_BICUBIC : RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR;
		state.g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION, interpolation);
		// Corners (0,1) and (1,0) flip the image, so its top row lands at y = 1.
		state.g2.drawImage(image.image, 0, 1, 1, 0, 0, 0, image.image.getWidth(), image.image.getHeight(), null);
	}

	protected PdfImageResource image;
}
