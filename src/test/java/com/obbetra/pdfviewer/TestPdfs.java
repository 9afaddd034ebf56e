package com.obbetra.pdfviewer;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDResources;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.common.PDStream;

/**
 * Builds the test PDFs with PDFBox and draws their pages as a caller would.
 */
final class TestPdfs {
	/** Pages are 200 x 200 points, drawn at one pixel a point. */
	static final int SIZE = 200;
	static final int WHITE = 0xFFFFFF;
	static final int RED = 0xFF0000;
	static final int BLUE = 0x0000FF;

	private TestPdfs() {
	}

	/** Adds a 200 x 200 page with this content stream and these resources. */
	static PDPage page(PDDocument document, String content, PDResources resources) throws IOException {
		PDPage page = new PDPage(new PDRectangle(SIZE, SIZE));
		page.setResources(resources);
		page.setContents(new PDStream(document, new ByteArrayInputStream(content.getBytes(StandardCharsets.ISO_8859_1))));
		document.addPage(page);
		return page;
	}

	static byte[] bytes(PDDocument document) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		document.save(out);
		document.close();
		return out.toByteArray();
	}

	/** A one-page PDF with this content, opened through the library. */
	static PdfViewer open(String content, PDResources resources) throws Exception {
		return open(new PDDocument(), content, resources);
	}

	static PdfViewer open(PDDocument document, String content, PDResources resources) throws Exception {
		page(document, content, resources);
		return new PdfViewer(bytes(document), "");
	}

	/** Draws the page over a 200 x 200 image, as PdfViewerPage.draw does for a caller. */
	static BufferedImage draw(PdfViewerPage page) {
		BufferedImage image = new BufferedImage(SIZE, SIZE, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = image.createGraphics();
		page.draw(g, new Rectangle(0, 0, SIZE, SIZE));
		g.dispose();
		return image;
	}

	/** The RGB colour at a point of the page, given in PDF coordinates. */
	static int rgb(BufferedImage image, int x, int y) {
		return image.getRGB(x, SIZE - 1 - y) & 0xFFFFFF;
	}

	/** Asserts each of the red, green and blue parts within a tolerance. */
	static void assertColor(int expected, int actual, int tolerance) {
		for (int shift = 0; shift <= 16; shift += 8) {
			int e = expected >> shift & 0xFF, a = actual >> shift & 0xFF;
			assertTrue(Math.abs(e - a) <= tolerance, String.format("expected %06x, was %06x", expected, actual));
		}
	}
}
