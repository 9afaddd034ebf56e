/*
 * Pops one saved state: it decrements gs.sp and restores the composite, transform and clip from
 * that slot, clearing each one. It does nothing when sp is 0.
 */
package com.obbetra.pdfviewer;

class PdfRestoreOperator extends PdfOperator {
    public void draw(PdfGraphicsState gs) {
    	if (gs.sp>0) {
    		gs.sp--;
    		gs.g2.setComposite(gs.composite[gs.sp]);
    		gs.composite[gs.sp] = null;
    		gs.g2.setTransform(gs.transform[gs.sp]);
    		gs.transform[gs.sp] = null;
    		gs.g2.setClip(gs.clip[gs.sp]);
    		gs.clip[gs.sp] = null;
    	}
    }
    protected PdfGraphicsState gs;
}
