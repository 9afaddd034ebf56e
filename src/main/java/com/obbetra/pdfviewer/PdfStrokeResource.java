package com.obbetra.pdfviewer;

import java.awt.BasicStroke;
import java.awt.Stroke;

/**
 * The PdfStrokeResource class encapsulates an AWT Stroke as a resource
 */
class PdfStrokeResource extends PdfResource {
    /**
     * The AWT LineStroke
     */
    protected Stroke stroke;
    
    /**
     * Create new PdfStrokeResource
     * @param linewidth width of stroke
     * @param linecap line cap
     * @param linejoin line join type
     * @param miterlimit miter limit value
     * @param dash pattern
     * @param dashphase phase
     */
    PdfStrokeResource(
    	float linewidth,
    	int linecap,
    	int linejoin,
    	float miterlimit,
    	float[] dash,
    	float dashphase
    ) {
    	// convert stroke cap
    	switch (linecap) {
    		// PDF cap codes 0 to 2 are mapped to BasicStroke constants. Other values pass through
    		// unchanged, and BasicStroke rejects invalid caps with IllegalArgumentException.
    		case 0: linecap = BasicStroke.CAP_BUTT; break;
    		case 1: linecap = BasicStroke.CAP_ROUND; break;
    		case 2: linecap = BasicStroke.CAP_SQUARE; break;
    	}
    	// convert stroke join
    	switch (linejoin) {
	    	// Join codes map the same way, and unknown codes pass through.
	    	case 0: linejoin = BasicStroke.JOIN_MITER; break;
	    	case 1: linejoin = BasicStroke.JOIN_ROUND; break;
	    	case 2: linejoin = BasicStroke.JOIN_BEVEL; break;
	    }
        // A null dash gives a solid line.
        this.stroke = new BasicStroke(linewidth,linecap,linejoin,miterlimit,dash,dashphase);
    }
    
}
