/*
 * Drawing state shared by operators: the target Graphics2D, a mapping transform, an optional text
 * clip, and arrays of transforms, composites and clips.
 */
package com.obbetra.pdfviewer;

import java.awt.Composite;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;

class PdfGraphicsState {
	protected Graphics2D g2;
	protected AffineTransform mapping;
	protected GeneralPath textclip;
	protected AffineTransform[] transform;
	protected Composite[] composite;
	protected Shape[] clip;
	protected int sp;

	PdfGraphicsState(Graphics2D g2, AffineTransform at) {
		this.g2 = g2;
		this.mapping = at;
		textclip = null;
		// The three arrays hold 30 entries each and share the index sp, which starts at 0.
		transform = new AffineTransform[30];
		clip = new Shape[30];
		composite = new Composite[30];
		sp = 0;
	}
}
