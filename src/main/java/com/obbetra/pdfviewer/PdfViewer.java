package com.obbetra.pdfviewer;

import com.obbetra.Stream;

import java.io.FileNotFoundException;
import java.security.InvalidParameterException;

/**
 * The PdfViewer class represents a viewer object 
 */
public class PdfViewer extends PdfDocument {
	/**
	 * Create viewer object
	 *  
	 * @param filename filename
	 * @param password password
	 * @throws FileNotFoundException file not found
	 * @throws Exception in case of error
	 */
	public PdfViewer(String filename,String password) throws FileNotFoundException,Exception {
		// Opening and password handling happen in PdfDocument.
		super(filename,password);
	}
	/**
	 * Create viewer object
	 * @param bytes byte array which contains document
	 * @param password password
	 * @throws InvalidParameterException invalid parameter
	 * @throws Exception in case of error
	 */
	public PdfViewer(byte[] bytes,String password) throws InvalidParameterException,Exception {
		// Opening and password handling happen in PdfDocument.
		super(bytes,password);
	}
	/**
	 * Create viewer object
	 * @param stream stream which contains document
	 * @param password password
	 * @throws InvalidParameterException invalid parameter
	 * @throws Exception in case of error
	 */
	public PdfViewer(Stream stream,String password) throws InvalidParameterException,Exception {
		// Opening and password handling happen in PdfDocument.
		super(stream,password);
	}
	/**
	 * Return viewer page
	 * @param pageno page number
	 * @return PdfViewerPage representing page
	 * @throws InvalidParameterException pageno is invalid
	 */
	public PdfViewerPage getPage(int pageno) throws InvalidParameterException {
		// A zero handle is treated as an invalid page number and raises InvalidParameterException
		// instead of returning null.
		long handle = getPage(_handle,pageno);
		if (handle == 0)
			throw new InvalidParameterException("Invalid page number");
		// The page object holds only the handle.
		return new PdfViewerPage(handle);
	}

	/**
	 * Construct viewer
	 */
	protected PdfViewer() {
	}
}
