/*
 * Builds a java.awt.Font either from a family name plus a face string or from embedded font bytes,
 * falling back to plain Arial at size 1 when creation fails.
 */
package com.obbetra.pdfviewer;

import java.awt.Font;
import java.io.ByteArrayInputStream;

class PdfFontResource extends PdfResource {
	protected Font font;

	PdfFontResource(String name, String face) {
		// Faces other than Bold, Italic or BoldItalic, matched case-sensitively, give a plain
		// style, and size 1 is used.
		int style = Font.PLAIN;
		if (face.compareTo("Bold") == 0) {
			style = Font.BOLD;
		} else if (face.compareTo("Italic") == 0) {
			style = Font.ITALIC;
		} else if (face.compareTo("BoldItalic") == 0) {
			style = Font.BOLD | Font.ITALIC;
		}
		try {
			font = new Font(name, style, 1);
		} catch (Exception ex) {
			font = new Font("Arial", Font.PLAIN, 1);
		}
	}

	PdfFontResource(int type, byte[] buf) {
		// Codes 1 and 2 map to the AWT Type 1 and TrueType constants. Any other value is passed to
		// createFont unchanged, and if it is rejected the Arial fallback is used.
		switch (type) {
		case 1:
			type = Font.TYPE1_FONT;
			break;
		case 2:
			type = Font.TRUETYPE_FONT;
			break;
		}
		try {
			font = Font.createFont(type, new ByteArrayInputStream(buf));
		} catch (Exception ex) {
			font = new Font("Arial", Font.PLAIN, 1);
		}
	}
}
