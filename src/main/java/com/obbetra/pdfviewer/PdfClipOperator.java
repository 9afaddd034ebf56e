package com.obbetra.pdfviewer;

/**  
 * PdfClipOperator implements a PdfOperator which sets the clipping shape
 * of the graphics context. 
 *
 */
class PdfClipOperator extends PdfOperator {
	
	protected PdfPathResource path;
	
	PdfClipOperator(PdfPathResource path)
	{
		super();
		this.path = path;
	}
	
	/**
	 * Apply the current clip path to the graphics context.
	 * 
	 * @param state		Current graphics state
	 */
	public void draw(PdfGraphicsState state)
	{
		// Graphics2D.clip intersects the path with the current clip, so successive clip operators
		// only ever narrow the drawable area.
		state.g2.clip(path.path);
	}
}
