/*
 * Tests how PdfViewerPage.draw paints resources. Each test registers PDFBox objects under short
 * names in one PDResources, writes a content stream that uses them, renders page 1 and samples
 * pixels. Sample points are in page units with y growing upward, as the image placements show. The
 * helpers build the COS streams, number arrays, shadings and tiling patterns those resources need.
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
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import org.apache.pdfbox.cos.COSArray;
import org.apache.pdfbox.cos.COSBoolean;
import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.cos.COSFloat;
import org.apache.pdfbox.cos.COSInteger;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.cos.COSStream;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDResources;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.graphics.color.PDDeviceRGB;
import org.apache.pdfbox.pdmodel.graphics.color.PDPattern;
import org.apache.pdfbox.pdmodel.graphics.form.PDFormXObject;
import org.apache.pdfbox.pdmodel.graphics.image.LosslessFactory;
import org.apache.pdfbox.pdmodel.graphics.pattern.PDShadingPattern;
import org.apache.pdfbox.pdmodel.graphics.pattern.PDTilingPattern;
import org.apache.pdfbox.pdmodel.graphics.shading.PDShading;
import org.apache.pdfbox.pdmodel.graphics.state.PDExtendedGraphicsState;
import org.junit.jupiter.api.Test;

/**
 * Images, forms, groups, shadings and patterns drawn by PdfViewerPage.draw, read back by pixel.
 */
class PdfDrawResourcesTest {

	/**
	 * JUnit creates a new instance for each test method, so every test starts with its own empty
	 * document and resources.
	 */
	private final PDDocument document = new PDDocument();
	private final PDResources resources = new PDResources();

	/**
	 * Opens page 1 of the shared document with this content and the shared resources, then
	 * rasterizes it.
	 */
	private BufferedImage drawPage(String content) throws Exception {
		return draw(open(document, content, resources).getPage(1));
	}

	/**
	 * The stream is created in the shared document and its content is written as ISO-8859-1, one
	 * byte per char.
	 */
	private COSStream stream(String content) throws IOException {
		COSStream stream = document.getDocument().createCOSStream();
		try (OutputStream out = stream.createOutputStream()) {
			out.write(content.getBytes(StandardCharsets.ISO_8859_1));
		}
		return stream;
	}

	private static COSArray numbers(float... values) {
		COSArray array = new COSArray();
		for (float value : values)
			array.add(new COSFloat(value));
		return array;
	}

	@Test
	void imagesRgbIndexedAndSoftMasked() throws Exception {
		// A 2 by 2 RGB image: top row red then green, bottom row blue then yellow.
		BufferedImage rgb = new BufferedImage(2, 2, BufferedImage.TYPE_INT_RGB);
		rgb.setRGB(0, 0, RED);
		rgb.setRGB(1, 0, 0x00FF00);
		rgb.setRGB(0, 1, BLUE);
		rgb.setRGB(1, 1, 0xFFFF00);
		resources.put(COSName.getPDFName("Rgb"), LosslessFactory.createFromImage(document, rgb));
		// A 2 by 1 ARGB image whose left pixel is opaque green and right pixel fully transparent;
		// LosslessFactory stores the alpha as a soft mask.
		BufferedImage masked = new BufferedImage(2, 1, BufferedImage.TYPE_INT_ARGB);
		masked.setRGB(0, 0, 0xFF00FF00);
		masked.setRGB(1, 0, 0x00FF0000);
		resources.put(COSName.getPDFName("Soft"), LosslessFactory.createFromImage(document, masked));
		// The first placement puts the RGB image at 10..50 both ways. The second puts a 2 by 1
		// inline indexed image with one bit per sample at x 60..100, y 10..30. The third puts the
		// soft-masked image at x 10..50, y 60..80.
		BufferedImage image = drawPage("q 40 0 0 40 10 10 cm /Rgb Do Q "
				+ "q 40 0 0 20 60 10 cm BI /W 2 /H 1 /BPC 1 /CS [/I /RGB 1 <FF00000000FF>] ID @ EI Q "
				+ "q 40 0 0 20 10 60 cm /Soft Do Q");
		// row 0 of an image is its top
		assertEquals(RED, rgb(image, 20, 40));
		assertEquals(0x00FF00, rgb(image, 40, 40));
		assertEquals(BLUE, rgb(image, 20, 20));
		assertEquals(0xFFFF00, rgb(image, 40, 20));
		// The inline image's left sample is expected red and its right sample blue.
		assertEquals(RED, rgb(image, 70, 20));
		assertEquals(BLUE, rgb(image, 90, 20));
		assertEquals(0x00FF00, rgb(image, 20, 70));
		// The transparent half lets the white page show.
		assertEquals(WHITE, rgb(image, 40, 70));
	}

	@Test
	void stencilMasksPaintTheFillColour() throws Exception {
		PDExtendedGraphicsState half = new PDExtendedGraphicsState();
		half.setNonStrokingAlphaConstant(0.5f);
		resources.put(COSName.getPDFName("Half"), half);
		// Three blue 1-bit stencil masks: a plain one, one with Decode [1 0], which inverts which
		// samples paint, and one drawn under fill alpha 0.5.
		BufferedImage image = drawPage("0 0 1 rg q 40 0 0 20 10 10 cm BI /W 2 /H 1 /BPC 1 /IM true ID @ EI Q "
				+ "q 40 0 0 20 10 40 cm BI /W 2 /H 1 /BPC 1 /IM true /D [1 0] ID @ EI Q "
				+ "q /Half gs 40 0 0 20 10 70 cm BI /W 2 /H 1 /BPC 1 /IM true ID @ EI Q");
		// Decode [1 0] swaps the painted half: the first mask paints left and the second paints
		// right.
		assertEquals(BLUE, rgb(image, 20, 20));
		assertEquals(WHITE, rgb(image, 40, 20));
		assertEquals(WHITE, rgb(image, 20, 50));
		assertEquals(BLUE, rgb(image, 40, 50));
		// with the fill alpha
		assertColor(0x8080FF, rgb(image, 20, 80), 2);
	}

	@Test
	void stencilMasksFilledWithAPatternTurnedOrUnderAPixel() throws Exception {
		resources.put(COSName.getPDFName("Full"), tiling(PDTilingPattern.PAINT_COLORED, "1 0 0 rg 0 0 20 20 re f"));
		// The first cm turns the unit square by 45 degrees and scales it by about 40 (28.28 times
		// the square root of 2). The second draws the mask half a unit wide, under a pixel. The
		// blue square afterwards shows that drawing goes on.
		BufferedImage image = drawPage("/Pattern cs /Full scn q 28.28 28.28 -28.28 28.28 60 5 cm BI /W 2 /H 1 /BPC 1 /IM true ID @ EI Q "
				+ "q 0.5 0 0 0.5 120 10 cm BI /W 2 /H 1 /BPC 1 /IM true ID @ EI Q 0 0 1 rg 10 10 20 20 re f");
		// the mask's left half, turned by 45 degrees
		assertColor(RED, rgb(image, 53, 26), 8);
		assertEquals(WHITE, rgb(image, 67, 40));
		assertEquals(BLUE, rgb(image, 20, 20));
	}

	@Test
	void formsWithMatrixAndBBoxAndGroupsWithAlpha() throws Exception {
		// The form fills 0..100, but its BBox clips that to 0..20; Matrix scales by 2 and shifts
		// by 10, so the form covers 10..50 on the page.
		PDFormXObject form = new PDFormXObject(stream("0 0 100 100 re f"));
		form.setBBox(new PDRectangle(0, 0, 20, 20));
		form.setMatrix(new AffineTransform(2, 0, 0, 2, 10, 10));
		resources.put(COSName.getPDFName("Form"), form);
		// The Group dictionary with S Transparency makes this form a transparency group. It sits
		// at 120..160 by 10..50 and is drawn under the Half state.
		PDFormXObject group = new PDFormXObject(stream("0 0 1 rg 0 0 40 40 re f"));
		group.setBBox(new PDRectangle(0, 0, 40, 40));
		group.setMatrix(new AffineTransform(1, 0, 0, 1, 120, 10));
		COSDictionary attributes = new COSDictionary();
		attributes.setItem(COSName.S, COSName.TRANSPARENCY);
		group.getCOSObject().setItem(COSName.GROUP, attributes);
		resources.put(COSName.getPDFName("Group"), group);
		PDExtendedGraphicsState half = new PDExtendedGraphicsState();
		half.setNonStrokingAlphaConstant(0.5f);
		resources.put(COSName.getPDFName("Half"), half);
		PdfViewerPage page = open(document, "1 0 0 rg /Form Do /Half gs /Group Do", resources).getPage(1);
		// The page counts as transparent here.
		assertTrue(page.hasTransparency());
		BufferedImage image = draw(page);
		// the form takes the fill colour of the Do
		assertEquals(RED, rgb(image, 30, 30));
		// (60,30) lies past the form's clipped extent of 10..50.
		assertEquals(WHITE, rgb(image, 60, 30));
		// (140,30) is half-alpha blue over white; (140,55) is above the group's range of y 10..50.
		assertColor(0x8080FF, rgb(image, 140, 30), 2);
		assertEquals(WHITE, rgb(image, 140, 55));
	}

	/**
	 * Builds a shading of the given type (2 axial, 3 radial) in DeviceRGB. Its exponential
	 * function with N 1 runs linearly from red at t 0 to blue at t 1, with the same Extend flag at
	 * both ends.
	 */
	private PDShading axial(int type, float[] coords, boolean extend) throws IOException {
		COSDictionary function = new COSDictionary();
		function.setInt(COSName.FUNCTION_TYPE, 2);
		function.setItem(COSName.DOMAIN, numbers(0, 1));
		function.setItem(COSName.C0, numbers(1, 0, 0));
		function.setItem(COSName.C1, numbers(0, 0, 1));
		function.setItem(COSName.N, COSInteger.ONE);
		COSDictionary shading = new COSDictionary();
		shading.setInt(COSName.SHADING_TYPE, type);
		shading.setItem(COSName.COLORSPACE, COSName.DEVICERGB);
		shading.setItem(COSName.COORDS, numbers(coords));
		shading.setItem(COSName.FUNCTION, function);
		COSArray extension = new COSArray();
		extension.add(COSBoolean.getBoolean(extend));
		extension.add(COSBoolean.getBoolean(extend));
		shading.setItem(COSName.EXTEND, extension);
		return PDShading.create(shading);
	}

	@Test
	void axialShadingWithAndWithoutExtend() throws Exception {
		// The axis runs from x 40 to x 100 along y 0.
		resources.put(COSName.getPDFName("A"), axial(2, new float[] { 40, 0, 100, 0 }, false));
		resources.put(COSName.getPDFName("E"), axial(2, new float[] { 40, 0, 100, 0 }, true));
		PDShading outside = axial(2, new float[] { 40, 0, 100, 0 }, true);
		outside.setBBox(new PDRectangle(300, 300, 10, 10));
		resources.put(COSName.getPDFName("O"), outside);
		// a bbox outside the clip draws nothing and leaves the clip as it was
		BufferedImage image = drawPage("q 0 0 200 30 re W n /A sh Q q 0 30 200 30 re W n /E sh Q /O sh 0 0 1 rg 10 80 20 20 re f");
		assertColor(RED, rgb(image, 41, 10), 8);
		// At x 70 the axis parameter is (70-40)/60 = 0.5, so the colour is half red and half blue,
		// 0x800080.
		assertColor(0x800080, rgb(image, 70, 10), 8);
		assertColor(BLUE, rgb(image, 99, 10), 8);
		// Without extend, x 20 and x 120 lie before and after the axis and stay white; with
		// extend, the same x at y 40 take the end colours red and blue.
		assertEquals(WHITE, rgb(image, 20, 10));
		assertEquals(WHITE, rgb(image, 120, 10));
		assertEquals(RED, rgb(image, 20, 40));
		assertEquals(BLUE, rgb(image, 120, 40));
		assertEquals(BLUE, rgb(image, 20, 90));
	}

	@Test
	void radialShadingWithAndWithoutExtend() throws Exception {
		// The radial shading runs from a circle of radius 0 to one of radius 30, both centred at
		// (50,50).
		resources.put(COSName.getPDFName("R"), axial(3, new float[] { 50, 50, 0, 50, 50, 30 }, false));
		resources.put(COSName.getPDFName("E"), axial(3, new float[] { 50, 50, 0, 50, 50, 30 }, true));
		PDShading outside = axial(3, new float[] { 50, 50, 0, 50, 50, 30 }, true);
		outside.setBBox(new PDRectangle(300, 300, 10, 10));
		resources.put(COSName.getPDFName("O"), outside);
		BufferedImage image = drawPage("q 0 0 200 50 re W n /R sh Q q 0 50 100 100 re W n /E sh Q /O sh 1 0 0 rg 120 10 10 10 re f");
		// (65,49) is about 15 from the centre, half of 30, so t is about 0.5; (35,49) is its
		// mirror image.
		assertColor(0x800080, rgb(image, 65, 49), 12);
		assertColor(0x800080, rgb(image, 35, 49), 12);
		// (90,40) is about 41 from the centre, beyond 30, so it stays white without extend.
		assertEquals(WHITE, rgb(image, 90, 40));
		// With extend, (10,60), also about 41 out, takes the outer colour blue.
		assertEquals(BLUE, rgb(image, 10, 60));
		assertEquals(RED, rgb(image, 125, 15));
	}

	@Test
	void functionBasedShading() throws Exception {
		// The type 4 function turns the inputs x y into x 0 y on the stack, giving RGB of (x, 0,
		// y).
		COSStream function = stream("{ 0 exch }");
		function.setInt(COSName.FUNCTION_TYPE, 4);
		function.setItem(COSName.DOMAIN, numbers(0, 1, 0, 1));
		function.setItem(COSName.RANGE, numbers(0, 1, 0, 1, 0, 1));
		COSDictionary shading = new COSDictionary();
		shading.setInt(COSName.SHADING_TYPE, 1);
		shading.setItem(COSName.COLORSPACE, COSName.DEVICERGB);
		// Matrix maps the unit domain onto 10..110 on the page.
		shading.setItem(COSName.MATRIX, numbers(100, 0, 0, 100, 10, 10));
		shading.setItem(COSName.FUNCTION, function);
		resources.put(COSName.getPDFName("F"), PDShading.create(shading));
		// drawn again under half a pixel, which leaves the transform as it was
		BufferedImage image = drawPage("/F sh 0.005 0 0 0.005 0 0 cm /F sh 200 0 0 200 0 0 cm 0 1 0 rg 20 20 10 10 re f");
		// red grows with x and blue with y
		assertColor(0x000000, rgb(image, 12, 12), 10);
		// (100,15) gives x = 0.9, so red is about 0.9 × 255 = 0xE6, and y = 0.05, so blue is about
		// 0x0D.
		assertColor(0xE6000D, rgb(image, 100, 15), 10);
		assertColor(0x0D00E6, rgb(image, 15, 100), 10);
		// (5,5) lies outside the mapped square of 10..110, so it stays white.
		assertEquals(WHITE, rgb(image, 5, 5));
		assertEquals(0x00FF00, rgb(image, 25, 25));
	}

	/**
	 * The tile is the content clipped to a 20 by 20 bbox, repeated every 20 units in x and y, with
	 * constant spacing and empty resources.
	 */
	private PDTilingPattern tiling(int paintType, String content) throws IOException {
		COSStream stream = stream(content);
		stream.setInt(COSName.PATTERN_TYPE, PDTilingPattern.TYPE_TILING_PATTERN);
		PDTilingPattern pattern = new PDTilingPattern(stream);
		pattern.setPaintType(paintType);
		pattern.setTilingType(PDTilingPattern.TILING_CONSTANT_SPACING);
		pattern.setBBox(new PDRectangle(0, 0, 20, 20));
		pattern.setXStep(20);
		pattern.setYStep(20);
		pattern.setResources(new PDResources());
		return pattern;
	}

	@Test
	void tilingAndShadingPatterns() throws Exception {
		resources.put(COSName.getPDFName("Colored"), tiling(PDTilingPattern.PAINT_COLORED, "1 0 0 rg 0 0 10 10 re f"));
		resources.put(COSName.getPDFName("Uncolored"), tiling(PDTilingPattern.PAINT_UNCOLORED, "0 0 10 10 re f"));
		PDShadingPattern shadingPattern = new PDShadingPattern();
		shadingPattern.setShading(axial(2, new float[] { 100, 0, 160, 0 }, true));
		resources.put(COSName.getPDFName("Shaded"), shadingPattern);
		// Cs is a Pattern colour space over DeviceRGB, so the uncolored tile takes its colour,
		// here blue, from the operands of scn.
		resources.put(COSName.getPDFName("Cs"), new PDPattern(resources, PDDeviceRGB.INSTANCE));
		// a step of 1500 pixels is more than one 1024-pixel span
		PDTilingPattern wide = tiling(PDTilingPattern.PAINT_COLORED, "1 0 0 rg 0 0 10 10 re f");
		wide.setXStep(1500);
		resources.put(COSName.getPDFName("Wide"), wide);
		// Colored fills 0..80 by 0..40, Uncolored fills 0..80 by 40..80, Shaded fills 100..200 by
		// 0..30, and Wide fills 0..40 by 90..110; the whole draw must finish within 20 seconds.
		BufferedImage image = assertTimeoutPreemptively(Duration.ofSeconds(20), () -> drawPage(
				"/Pattern cs /Colored scn 0 0 80 40 re f /Cs cs 0 0 1 /Uncolored scn 0 40 80 40 re f "
				+ "/Pattern cs /Shaded scn 100 0 100 30 re f /Wide scn 0 90 40 20 re f"));
		// Each 20-unit cell has a red 10 by 10 square in its corner: (45,25) is local (5,5), red,
		// while (15,15) and (55,35) are local (15,15), white.
		assertEquals(RED, rgb(image, 5, 5));
		assertEquals(RED, rgb(image, 45, 25));
		assertEquals(WHITE, rgb(image, 15, 15));
		assertEquals(WHITE, rgb(image, 55, 35));
		assertEquals(BLUE, rgb(image, 5, 45));
		assertEquals(BLUE, rgb(image, 25, 65));
		assertEquals(WHITE, rgb(image, 15, 55));
		// The pattern's axis runs from 100 to 160 with extend, so 130 is midway and purple, and
		// 165 is past the end and blue.
		assertColor(RED, rgb(image, 101, 20), 8);
		assertColor(0x800080, rgb(image, 130, 20), 8);
		assertEquals(BLUE, rgb(image, 165, 10));
		// With an x step of 1500, only the tile at x 0 falls in 0..40: (5,105) is in its square,
		// and (25,105) is beyond it.
		assertEquals(RED, rgb(image, 5, 105));
		assertEquals(WHITE, rgb(image, 25, 105));
	}
}
