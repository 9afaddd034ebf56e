/*
 * Wraps a native page handle as a PdfPage holding the form's operators, and converts an optional
 * [x0, y0, x1, y1] box to a rectangle, so [10, 20, 110, 70] gives width 100 and height 50.
 */
package com.obbetra.pdfviewer;

import java.awt.geom.Rectangle2D;

class PdfFormResource extends PdfResource {
	protected PdfPage page;
	protected Rectangle2D bbox;

	PdfFormResource(long page, float[] bbox) {
		this.page = new PdfPage(page);
		this.bbox = null;
		if (bbox != null) {
			this.bbox = new Rectangle2D.Float(bbox[0], bbox[1], bbox[2] - bbox[0], bbox[3]
					- bbox[1]);
		}
	}
}
