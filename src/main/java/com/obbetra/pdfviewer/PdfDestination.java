package com.obbetra.pdfviewer;

/**
 * PdfDestination contains the page number and the x,y, and z 
 * values of a link destination in the PDF. 
 *
 */
public class PdfDestination
{
	/**
	 * All values are stored as given, with no range check on the page number or coordinates.
	 */
	public final int pageNo;
	public final float x;
	public final float y;
	public final float z;
	
	public PdfDestination(int pageno, float x, float y, float z)
	{
		this.pageNo = pageno;
		this.x = x;
		this.y = y;
		this.z = z;
	}
}
