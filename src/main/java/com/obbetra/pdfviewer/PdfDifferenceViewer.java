package com.obbetra.pdfviewer;

import com.obbetra.Stream;

import java.io.FileNotFoundException;
import java.security.InvalidParameterException;

/**
 * A class for returning the page difference of two PDF files.
 * 
 */
public class PdfDifferenceViewer extends PdfViewer {
	/**
	 * Pages of both documents are paired by the same page number.
	 */
	protected PdfViewer doc1;
	protected PdfViewer doc2;

	/**
	 * Constructs a difference viewer for two PDF files.
	 * 
	 * @param input1 The first PDF file to be compared.
	 * @param password1 User or owner password for the first file, can be an empty string.
	 * @param input2 The second PDF file to be compared.
	 * @param password2 User or owner password for the second file, can be an empty string.
	 * @throws Exception
	 * @throws FileNotFoundException
	 */
	public PdfDifferenceViewer(String input1, String password1, String input2,
			String password2) throws FileNotFoundException, Exception {
		doc1 = new PdfViewer(input1, password1);
		doc2 = new PdfViewer(input2, password2);
	}

	/**
	 * Constructs a difference viewer for two PDF files, which are stored in byte arrays.
	 * 
	 * @param input1 The first PDF file to be compared.
	 * @param password1 User or owner password for the first file, can be an empty string.
	 * @param input2 The second PDF file to be compared.
	 * @param password2 User or owner password for the second file, can be an empty string.
	 * @throws Exception
	 * @throws InvalidParameterException if one of the byte arrays contains no data.
	 */
	public PdfDifferenceViewer(byte[] input1, String password1, byte[] input2,
			String password2) throws InvalidParameterException, Exception {
		doc1 = new PdfViewer(input1, password1);
		doc2 = new PdfViewer(input2, password2);
	}

	/**
	 * Constructs a difference viewer for two PDF files, which are provided as streams.
	 * 
	 * @param input1 The first PDF file to be compared.
	 * @param password1 User or owner password for the first file, can be an empty string.
	 * @param input2 The second PDF file to be compared.
	 * @param password2 User or owner password for the second file, can be an empty string.
	 * @throws Exception
	 * @throws InvalidParameterException if one of the streams contains no data.
	 */
	public PdfDifferenceViewer(Stream input1, String password1, Stream input2,
			String password2) throws InvalidParameterException, Exception {
		doc1 = new PdfViewer(input1, password1);
		doc2 = new PdfViewer(input2, password2);
	}

	/**
	 * Returns the page count, which is the maximum of the two PDF files.
	 */
	public int getPageCount() {
		// The maximum is used so pages present in only one document can still be shown.
		return Math.max(doc1.getPageCount(), doc2.getPageCount());
	}

	/**
	 * Returns an image showing the page differences between one page of two PDF files.
	 * 
	 * @param pageNumber the page number, ranging from 1 to the maximum of the page counts of the two PDF files.
	 * @return A PdfDifferencePage for the page.  If the page exists in only one of the two PDF files,
	 * the page of the other file is passed as null.
	 * @throws InvalidParameterException If pageNumber is not in the valid range.
	 */
	public PdfViewerPage getPage(int pageNumber) throws InvalidParameterException {
		// Valid range is 1 to the larger page count. With 3 and 5 pages, page 4 gives a null first
		// page.
		if(pageNumber < 1 || pageNumber > getPageCount())
			throw new InvalidParameterException("Page number out of range");
		PdfViewerPage page1 = null;
		PdfViewerPage page2 = null;
		// A page beyond a document's own count stays null, and PdfDifferencePage then draws the
		// other page tinted red.
		if(pageNumber <= doc1.getPageCount()) {
			page1 = doc1.getPage(pageNumber);
		}
		if(pageNumber <= doc2.getPageCount()) {
			page2 = doc2.getPage(pageNumber);
		}
		return new PdfDifferencePage(page1, page2);
	}

	/**
	 * Releases both compared documents.
	 */
	public void destroyObject() {
		doc1.destroyObject();
		doc2.destroyObject();
	}
	
}
