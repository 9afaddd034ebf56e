/*
 * Extends PdfStream with byte-array writes and a position query that may throw IOException.
 */
package com.obbetra.pdfviewer;

import java.io.IOException;

interface PdfOutputStream extends PdfStream {
	int write(byte[] b);
	long getPosition() throws IOException;
}
