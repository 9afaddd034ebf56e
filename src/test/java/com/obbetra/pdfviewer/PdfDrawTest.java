/*
 * Tests PdfViewerPage.draw on content streams written inline. It covers clipped fills and strokes,
 * even-odd rules, save and restore, device colour spaces, blend modes and alpha, glyph placement
 * with whole and subset embedded fonts, and text used as a clip. Each test opens a page through
 * TestPdfs, draws it and samples pixels at page positions.
 */
package com.obbetra.pdfviewer;

import static com.obbetra.pdfviewer.TestPdfs.BLUE;
import static com.obbetra.pdfviewer.TestPdfs.RED;
import static com.obbetra.pdfviewer.TestPdfs.WHITE;
import static com.obbetra.pdfviewer.TestPdfs.assertColor;
import static com.obbetra.pdfviewer.TestPdfs.draw;
import static com.obbetra.pdfviewer.TestPdfs.open;
import static com.obbetra.pdfviewer.TestPdfs.rgb;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;

import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDResources;
import org.apache.pdfbox.pdmodel.font.PDType0Font;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;
import org.apache.pdfbox.pdmodel.graphics.blend.BlendMode;
import org.apache.pdfbox.pdmodel.graphics.state.PDExtendedGraphicsState;
import org.junit.jupiter.api.Test;

/**
 * Pages drawn by PdfViewerPage.draw, read back pixel by pixel at places away from the watermark.
 */
class PdfDrawTest {
	private static final int GREEN = 0x00FF00;

	private static BufferedImage drawPage(String content, PDResources resources) throws Exception {
		return draw(open(content, resources).getPage(1));
	}

	@Test
	void fillsAndStrokesPathsInsideAClip() throws Exception {
		// The clip is 20..100 in both directions, so the red rectangle shows only inside it. The
		// blue stroke of width 6 at y 80 covers 77..83, which leaves 86 white.
		BufferedImage image = drawPage("q 20 20 80 80 re W n 1 0 0 rg 10 10 140 50 re f "
				+ "0 0 1 RG 6 w 30 80 m 90 80 l S Q 0 1 0 rg 130 10 m 170 10 l 130 50 l h f", null);
		assertEquals(RED, rgb(image, 50, 40));
		assertEquals(WHITE, rgb(image, 15, 40));
		assertEquals(WHITE, rgb(image, 110, 40));
		assertEquals(BLUE, rgb(image, 60, 80));
		assertEquals(WHITE, rgb(image, 60, 86));
		// after Q the clip is gone: a closed triangle
		assertEquals(GREEN, rgb(image, 135, 15));
		assertEquals(WHITE, rgb(image, 125, 15));
	}

	@Test
	void evenOddFillAndClipWithStroke() throws Exception {
		// f* with a nested rectangle leaves a hole at 30..70. The square at 120..160 is filled
		// blue and stroked green at width 6; W* takes effect only after B paints, so the outer
		// half of the stroke shows at 118. The black rectangle at 100..140 is then clipped to the
		// square.
		BufferedImage image = drawPage("1 0 0 rg 10 10 100 100 re 30 30 40 40 re f* "
				+ "0 0 1 rg 0 1 0 RG 6 w 120 10 40 40 re W* B n 0 g 100 0 40 100 re f", null);
		assertEquals(RED, rgb(image, 20, 20));
		assertEquals(WHITE, rgb(image, 50, 50));
		assertEquals(BLUE, rgb(image, 150, 30));
		assertEquals(GREEN, rgb(image, 118, 30));
		// the black fill after the clip stays inside the square
		assertEquals(0, rgb(image, 130, 30));
		assertEquals(WHITE, rgb(image, 110, 30));
	}

	@Test
	void pageDrawsAfterItsDocumentIsDestroyed() throws Exception {
		PdfViewer viewer = open("1 0 0 rg 10 10 30 30 re f", null);
		PdfViewerPage page = viewer.getPage(1);
		// The page must still draw after its viewer is destroyed.
		viewer.destroyObject();
		assertEquals(RED, rgb(draw(page), 20, 20));
	}

	@Test
	void restoreUndoesTransform() throws Exception {
		// Inside q, scale 2 and shift 50 put the red square 5..15 at 60..80; after Q the blue
		// square 10..30 is drawn unscaled.
		BufferedImage image = drawPage("q 2 0 0 2 50 0 cm 1 0 0 rg 5 5 10 10 re f Q 0 0 1 rg 10 10 20 20 re f", null);
		assertEquals(RED, rgb(image, 65, 15));
		assertEquals(RED, rgb(image, 75, 25));
		assertEquals(BLUE, rgb(image, 15, 15));
		assertEquals(WHITE, rgb(image, 40, 15));
	}

	@Test
	void colorsInGrayRgbAndCmyk() throws Exception {
		// Gray 0.5 gives 0x80. CMYK cyan is checked only as low red and high blue. The stroke of
		// 0.2 0.4 0.6 gives 0x33, 0x66, 0x99.
		BufferedImage image = drawPage("0.5 g 10 10 30 30 re f /DeviceRGB cs 0 1 0 sc 50 10 30 30 re f "
				+ "1 0 0 0 k 90 10 30 30 re f 0.2 0.4 0.6 RG 8 w 10 60 m 120 60 l S", null);
		assertColor(0x808080, rgb(image, 25, 25), 1);
		assertEquals(GREEN, rgb(image, 65, 25));
		int cyan = rgb(image, 105, 25);
		assertTrue((cyan >> 16) < 0x40 && (cyan & 0xFF) > 0xC0, String.format("%06x", cyan));
		assertColor(0x336699, rgb(image, 60, 60), 1);
	}

	@Test
	void blendModeAndAlphaTakeTheTransparentPath() throws Exception {
		PDResources resources = new PDResources();
		PDExtendedGraphicsState multiply = new PDExtendedGraphicsState();
		multiply.setBlendMode(BlendMode.MULTIPLY);
		resources.put(COSName.getPDFName("M"), multiply);
		PDExtendedGraphicsState half = new PDExtendedGraphicsState();
		half.setNonStrokingAlphaConstant(0.5f);
		resources.put(COSName.getPDFName("H"), half);
		// A yellow square, then a cyan one in Multiply mode overlapping at 40..70, where yellow
		// times cyan is green. Then a red square at alpha 0.5 and a blue square after Q.
		PdfViewerPage page = open("1 1 0 rg 10 10 60 60 re f q /M gs 0 1 1 rg 40 10 60 60 re f Q "
				+ "q /H gs 1 0 0 rg 10 100 40 40 re f Q 0 0 1 rg 110 10 20 20 re f", resources).getPage(1);
		assertTrue(page.hasTransparency());
		BufferedImage image = draw(page);
		assertColor(0xFFFF00, rgb(image, 20, 20), 1);
		assertColor(GREEN, rgb(image, 50, 20), 1);
		assertColor(0x00FFFF, rgb(image, 90, 20), 1);
		// Red at alpha 0.5 over white gives 0xFF, 0x80, 0x80.
		assertColor(0xFF8080, rgb(image, 30, 120), 2);
		// the blend mode ends with Q
		assertColor(BLUE, rgb(image, 120, 20), 1);
		// A page with only an opaque fill reports no transparency.
		assertFalse(open("0 g 10 10 10 10 re f", null).getPage(1).hasTransparency());
	}

	private static PDExtendedGraphicsState blend(BlendMode mode, float alpha) {
		PDExtendedGraphicsState state = new PDExtendedGraphicsState();
		state.setBlendMode(mode);
		state.setNonStrokingAlphaConstant(alpha);
		return state;
	}

	@Test
	void blendModesAtTheEndsOfTheirRangesAndOverATranslucentBackdrop() throws Exception {
		PDResources resources = new PDResources();
		resources.put(COSName.getPDFName("CB"), blend(BlendMode.COLOR_BURN, 1));
		resources.put(COSName.getPDFName("HL"), blend(BlendMode.HARD_LIGHT, 1));
		resources.put(COSName.getPDFName("CD"), blend(BlendMode.COLOR_DODGE, 1));
		resources.put(COSName.getPDFName("OV"), blend(BlendMode.OVERLAY, 1));
		resources.put(COSName.getPDFName("H"), blend(BlendMode.NORMAL, 0.5f));
		resources.put(COSName.getPDFName("SL"), blend(BlendMode.SOFT_LIGHT, 0.5f));
		resources.put(COSName.getPDFName("EX"), blend(BlendMode.EXCLUSION, 0.5f));
		// Row one has a white backdrop at 10..60 under colour burn black and hard light gray
		// 0.502, black under colour dodge white, and gray 0.502 under overlay white. Row two has a
		// half-alpha blue backdrop under soft light and exclusion black at alpha 0.5.
		BufferedImage image = drawPage("1 g 10 10 50 20 re f q /CB gs 0 g 10 10 20 20 re f Q q /HL gs 0.502 g 40 10 20 20 re f Q "
				+ "0 g 70 10 20 20 re f q /CD gs 1 g 70 10 20 20 re f Q 0.502 g 100 10 20 20 re f q /OV gs 1 g 100 10 20 20 re f Q "
				+ "q /H gs 0 0 1 rg 10 40 50 20 re f Q q /SL gs 0 g 10 40 20 20 re f Q q /EX gs 0 g 40 40 20 20 re f Q", resources);
		// a white backdrop stays white under colour burn, a black one black under colour dodge
		assertEquals(WHITE, rgb(image, 20, 20));
		assertEquals(0, rgb(image, 80, 20));
		// a source or backdrop of 128 over 255 screens to 255
		assertColor(WHITE, rgb(image, 50, 20), 1);
		assertColor(WHITE, rgb(image, 110, 20), 1);
		// black leaves a half blue backdrop as it is where both are half covered, and shows black
		// where only the source is: alpha 0.75 and blue 2/3, over the white page
		assertColor(0x3F3FBF, rgb(image, 20, 50), 3);
		assertColor(0x3F3FBF, rgb(image, 50, 50), 3);
	}

	/** The bounds of the pixels darker than mid grey below the watermark's diagonal. */
	private static int[] inkBounds(BufferedImage image) {
		// The bounds start inverted, so the first dark pixel sets all four; with no dark pixel
		// they stay at MAX_VALUE and -1.
		int[] bounds = { Integer.MAX_VALUE, Integer.MAX_VALUE, -1, -1 };
		for (int y = 0; y < 100; y++) {
			// x < 200 - y - 60 keeps the scan under a line from (140,0) to (40,100); only the low,
			// blue byte is compared.
			for (int x = 0; x < 200 - y - 60; x++) {
				if ((rgb(image, x, y) & 0xFF) < 0x80) {
					bounds[0] = Math.min(bounds[0], x);
					bounds[1] = Math.min(bounds[1], y);
					bounds[2] = Math.max(bounds[2], x);
					bounds[3] = Math.max(bounds[3], y);
				}
			}
		}
		return bounds;
	}

	@Test
	void textLandsWhereThePdfPutsItInBothTextModes() throws Exception {
		// the embedded font is whole, then a subset, whose glyph ids are its own
		for (boolean subset : new boolean[] { false, true })
		for (boolean textMode : new boolean[] { true, false }) {
			PDDocument document = new PDDocument();
			PDResources resources = new PDResources();
			resources.put(COSName.getPDFName("F1"), new PDType1Font(Standard14Fonts.FontName.HELVETICA));
			// Loads a TrueType font from PDFBox's own resources, embedded whole or as a subset.
			PDType0Font embedded = PDType0Font.load(document, PDDocument.class.getResourceAsStream(
					"/org/apache/pdfbox/resources/ttf/LiberationSans-Regular.ttf"), subset);
			if (subset) {
				// Only H is added before subset() is called, and the hex of encode("HH") then
				// becomes the Tj string.
				embedded.addToSubset('H');
				embedded.subset();
			}
			resources.put(COSName.getPDFName("F2"), embedded);
			StringBuilder hh = new StringBuilder();
			for (byte b : embedded.encode("HH"))
				hh.append(String.format("%02X", b));
			// F1 draws H, then a TJ adjustment of -1000 that moves one em, 30 points at size 30,
			// then H. F2 draws the encoded HH at (20,60) through Tm.
			PdfViewer viewer = open(document, "BT /F1 30 Tf 20 20 Td [(H) -1000 (H)] TJ ET BT /F2 30 Tf 1 0 0 1 20 60 Tm <"
					+ hh + "> Tj ET", resources);
			viewer.setTextMode(textMode);
			assertEquals(textMode, viewer.getTextMode());
			BufferedImage image = draw(viewer.getPage(1));
			int[] bounds = inkBounds(image);
			String mode = "text mode " + textMode + ", subset " + subset;
			// The left ink edge is expected near 22, a little right of the origin at 20; the
			// bottom is the baseline at 20.
			assertEquals(22, bounds[0], 2, "left, " + mode);
			assertEquals(20, bounds[1], 2, "bottom, " + mode);
			// H is 0.722 em high at the top of its stems: 60 + 21.7
			assertEquals(81, bounds[3], 2, "top, " + mode);
			// the middle of the second H at 60 lies between its stems
			assertEquals(WHITE, rgb(image, 52, 61), mode);
			// the TJ gap of 30 points puts the second H's left stem at 20 + 21.7 + 30 + 2
			assertEquals(WHITE, rgb(image, 60, 30));
			assertTrue((rgb(image, 75, 30) & 0xFF) < 0x80, mode);
		}
	}

	@Test
	void textRenderModeClips() throws Exception {
		PDResources resources = new PDResources();
		resources.put(COSName.getPDFName("F1"), new PDType1Font(Standard14Fonts.FontName.HELVETICA_BOLD));
		// Tr 7 adds the glyph outlines to the clip without painting them. The red fill over the
		// whole page then shows only inside the two letters.
		BufferedImage image = drawPage("BT /F1 60 Tf 7 Tr 20 20 Td (II) Tj ET 1 0 0 rg 0 0 200 200 re f", resources);
		int red = 0;
		for (int y = 0; y < 100; y++)
			for (int x = 0; x < 100 - y; x++)
				if (rgb(image, x, y) == RED)
					red++;
		// The red count in the lower-left triangle must lie between 300 and 3000: some glyph area,
		// far less than a full fill. (10,10), left of the text, stays white.
		assertTrue(red > 300 && red < 3000, "red pixels: " + red);
		assertEquals(WHITE, rgb(image, 10, 10));
	}
}
