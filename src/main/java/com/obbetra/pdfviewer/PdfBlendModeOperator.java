package com.obbetra.pdfviewer;

import java.awt.Composite;

/**
 * PdfBlendModeOperator implements a PdfOperator which sets the blend mode
 * to the graphics context. 
 *
 */
class PdfBlendModeOperator extends PdfOperator {
	
	protected Composite blendmode;
	
	PdfBlendModeOperator(int mode)
	{
		super();
		// The composite is looked up once here; an unknown mode leaves blendmode null.
		blendmode = PdfBlendMode.getInstance(mode);
	}
	
	/**
	 * Draw the Blend mode operator .
	 * 
	 * @param state		Current graphics state
	 */
	
	public void draw(PdfGraphicsState state)
	{
		// Replaces the composite for all later drawing on this graphics context; the previous one
		// is not kept here.
		state.g2.setComposite(blendmode);
	}


}
