/*
 * Tests PdfDifferenceViewer on small PDFs built with PDFBox. Each check draws a page through
 * TestPdfs and reads pixels back. A page where the second document adds a black square must show
 * that area marked, with shared content in grey. Identical pages must mark nothing. A page present
 * only in the second document is drawn tinted.
 */
package com.obbetra.pdfviewer;

import static com.obbetra.pdfviewer.TestPdfs.draw;
import static com.obbetra.pdfviewer.TestPdfs.rgb;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.security.InvalidParameterException;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.junit.jupiter.api.Test;

class PdfDifferenceViewerTest {
	private static byte[] pdf(String... pages) throws Exception {
		PDDocument document = new PDDocument();
		for (String content : pages)
			TestPdfs.page(document, content, null);
		return TestPdfs.bytes(document);
	}

	/**
	 * Subtracts green from red and calls the pixel marked above 40, so 0xC04040 gives 0xC0 - 0x40
	 * = 128 and counts, while grey 0x808080 gives 0. The top byte must be clear, which is why the
	 * loop below masks getRGB with 0xFFFFFF.
	 */
	private static boolean marked(int rgb) {
		return (rgb >> 16) - (rgb >> 8 & 0xFF) > 40;
	}

	@Test
	void marksTheAreaThatDiffers() throws Exception {
		// A blue 40 by 40 square at (10,10) is common to both documents; the second one adds a
		// black square at (70,10), so x 90 lies in the difference and x 30 in the shared part.
		String shared = "0 0 1 rg 10 10 40 40 re f ";
		PdfDifferenceViewer viewer = new PdfDifferenceViewer(pdf(shared), "", pdf(shared + "0 g 70 10 40 40 re f"), "");
		assertEquals(1, viewer.getPageCount());
		BufferedImage image = draw(viewer.getPage(1));
		assertTrue(marked(rgb(image, 90, 30)));
		int grey = rgb(image, 30, 30);
		assertEquals(grey >> 16, grey & 0xFF);
		assertEquals(0xFFFFFF, rgb(image, 30, 100));
		// both documents are released with the viewer
		viewer.destroyObject();
		// After destroyObject the viewer reports 0 pages instead of throwing.
		assertEquals(0, viewer.getPageCount());
	}

	@Test
	void equalPagesMarkNothing() throws Exception {
		byte[] page = pdf("1 0 0 rg 10 10 100 100 re f 0 0 1 RG 20 150 m 180 150 l S");
		BufferedImage image = draw(new PdfDifferenceViewer(page, "", page, "").getPage(1));
		for (int y = 0; y < image.getHeight(); y++)
			for (int x = 0; x < image.getWidth(); x++)
				assertTrue(!marked(image.getRGB(x, y) & 0xFFFFFF), x + "," + y);
	}

	@Test
	void extraPageDrawnTinted() throws Exception {
		// The documents have one and two pages, so the count is the larger of the two and page 3
		// is out of range.
		PdfDifferenceViewer viewer = new PdfDifferenceViewer(pdf(""), "", pdf("", "0 g 10 10 40 40 re f"), "");
		assertEquals(2, viewer.getPageCount());
		assertThrows(InvalidParameterException.class, () -> viewer.getPage(3));
		BufferedImage image = draw(viewer.getPage(2));
		// Black on the extra page comes out 0x800000 and its empty area 0xFF0000: red stays full
		// over white and is halved under black.
		assertEquals(0x800000, rgb(image, 30, 30));
		assertEquals(0xFF0000, rgb(image, 30, 100));
	}
}
