/*
 * Immutable holder of one outline entry's level, open flag, title and destination, all set once by
 * the constructor.
 */
package com.obbetra.pdfviewer;

public class PdfOutline {
	public final int level;
	public final boolean isopen;
	public final String title;
	public final PdfDestination dest;
	
	public PdfOutline(int level, boolean isopen, String title, PdfDestination dest) {
		super();
		this.level = level;
		this.isopen = isopen;
		this.title = title;
		this.dest = dest;
	}
}
