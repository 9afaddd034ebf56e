package com.obbetra.pdfviewer;

import java.io.IOException;

/**
 * Provides an interface to implement a resetable input stream
 */
interface PdfInputStream extends PdfStream
{

	/**
	 * Sets the current position in the stream's data.
	 * @param position the new input position in the stream's data.
	 */
	public void setPosition(long position) throws IOException;

	/**
	 * Reads data from the input stream into an array of bytes.
	 * The number of bytes actually read is returned as an integer.
	 */
	public int read(byte[] data);
}
