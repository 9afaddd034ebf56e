package com.obbetra.pdfviewer;

import java.awt.geom.Path2D;

/**
 * PdfClipTextOperator implements a PdfOperator which sets the clipping shape
 * to the graphics context from the text clip path collected in the
 * graphics state.
 *
 */
class PdfClipTextOperator extends PdfOperator {
	
	PdfClipTextOperator()
	{
		super();
	}
	
	/**
	 * Set the current clip path formed by the text rendering mode.
	 * 
	 * @param state	Current graphics state
	 */
	public void draw(PdfGraphicsState state)
	{
		// Nothing is clipped when no text has added a clip path since the last clip.
		if (state.textclip != null) {
			// The collected glyph outlines are always clipped with the non-zero winding rule.
			state.textclip.setWindingRule(Path2D.WIND_NON_ZERO);
			state.g2.clip(state.textclip);
			// Clearing the path makes each collected text clip apply once; a second clip text
			// operator does nothing until new text adds outlines.
			state.textclip = null;
		}
	}
}
