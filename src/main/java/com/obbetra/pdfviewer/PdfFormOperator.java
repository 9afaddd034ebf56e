/*
 * Drawing operator that replays a form's operators inside the current drawing, with an optional
 * extra matrix and a clip to the form's bounding box.
 */
package com.obbetra.pdfviewer;

import java.awt.Shape;
import java.awt.geom.AffineTransform;

class PdfFormOperator extends PdfOperator {
	protected PdfFormResource form;
	protected AffineTransform transform;

	PdfFormOperator(PdfFormResource form) {
		this.form = form;
		transform = null;
	}

	PdfFormOperator(PdfFormResource form, float a, float b, float c, float d, float e,
			float f) {
		this.form = form;
		transform = new AffineTransform(a, b, c, d, e, f);
	}

	@Override
	public void draw(PdfGraphicsState state) {
		// Saved before any change, so both are restored after the form's operators run, including
		// any transform or clip those operators set.
		Shape clip = state.g2.getClip();
		AffineTransform current = state.g2.getTransform();
		if (transform != null) {
			state.g2.transform(transform);
		}
		if (form.bbox != null) {
			state.g2.clip(form.bbox);
		}
		// -- execute the form's operators
		PdfOperator op;
		// Rewinding first lets the same form be drawn more than once.
		form.page.reset();
		while ((op = form.page.getOperator()) != null) {
			op.draw(state);
		}
		state.g2.setTransform(current);
		state.g2.setClip(clip);
	}
}
