/*
 * Builds a GeneralPath from parallel coordinate and type arrays; winding code 0 selects nonzero
 * winding and 1 selects even-odd.
 */
package com.obbetra.pdfviewer;

import java.awt.geom.GeneralPath;

class PdfPathResource extends PdfResource {
	protected GeneralPath path;
	PdfPathResource(int wd, float[] x, float[] y, byte[] t) {
		switch(wd) {
		case 0: wd = GeneralPath.WIND_NON_ZERO; break;
		case 1: wd = GeneralPath.WIND_EVEN_ODD; break;
		}
		path = new GeneralPath(wd, t.length);
		// low 7 bits: 0 = move, 1 = line, 2 = cubic curve; high bit closes the subpath
		for (int i = 0; i<t.length; i++) {
			switch (t[i]&0x7f) {
			case 2: 
				// A curve uses three points, so i moves to its end point, whose close bit is then
				// tested.
				path.curveTo(x[i], y[i], x[i+1], y[i+1], x[i+2], y[i+2]); 
				i += 2;
				break;
			case 1: 
				path.lineTo(x[i], y[i]); 
				break;
			case 0: 
				path.moveTo(x[i], y[i]); 
				break;
			}
			if ((t[i]&0x80)!=0) path.closePath();
		}		
	}
}
