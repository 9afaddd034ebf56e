/*
 * Tests PdfViewer as a document model: opening from a path, a byte array and a PdfFileInputStream,
 * and what each failed open reports. It then checks one-based pages, outlines flattened with their
 * levels and destinations, links resolved to page numbers, crop box and rotation mapping, and the
 * evaluation watermark. Every input is built in memory with PDFBox and serialized by
 * TestPdfs.bytes. A failed open throws from the constructor, and its code is then read from a new
 * no-argument PdfViewer; the tests expect that code to carry over to the new instance.
 */
package com.obbetra.pdfviewer;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obbetra.Stream;

import java.awt.Rectangle;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.EOFException;
import java.io.FileNotFoundException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.InvalidParameterException;
import java.util.Map;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDDocumentNameDictionary;
import org.apache.pdfbox.pdmodel.PDDestinationNameTreeNode;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.encryption.AccessPermission;
import org.apache.pdfbox.pdmodel.encryption.StandardProtectionPolicy;
import org.apache.pdfbox.pdmodel.interactive.action.PDActionGoTo;
import org.apache.pdfbox.pdmodel.interactive.action.PDActionURI;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationLink;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.destination.PDDestination;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.destination.PDNamedDestination;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.destination.PDPageFitDestination;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.destination.PDPageXYZDestination;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDDocumentOutline;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDOutlineItem;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PdfDocumentTest {
	@TempDir
	Path dir;

	/**
	 * Builds a PDF of count empty pages through TestPdfs.page.
	 */
	private static byte[] pages(int count) throws Exception {
		PDDocument document = new PDDocument();
		for (int i = 0; i < count; i++)
			TestPdfs.page(document, "", null);
		return TestPdfs.bytes(document);
	}

	@Test
	void opensByFileBytesAndFileStream() throws Exception {
		// The same three-page bytes are opened three ways, and each must report 3 pages.
		Path file = Files.write(dir.resolve("three.pdf"), pages(3));
		assertEquals(3, new PdfViewer(file.toString(), "").getPageCount());
		assertEquals(3, new PdfViewer(Files.readAllBytes(file), "").getPageCount());
		PdfFileInputStream stream = new PdfFileInputStream(file.toString());
		assertEquals(3, new PdfViewer(stream, "").getPageCount());
		stream.close();
		// A missing file fails in the PdfFileInputStream constructor, before any viewer exists.
		assertThrows(FileNotFoundException.class, () -> new PdfFileInputStream(dir.resolve("none.pdf").toString()));
	}

	@Test
	void fileStreamPositionsAndEnd() throws Exception {
		Path file = Files.write(dir.resolve("data.bin"), new byte[] { 1, 2, 3, 4, 5 });
		PdfFileInputStream stream = new PdfFileInputStream(file.toString());
		assertEquals(5, stream.getLength());
		// Position 3 of a 5-byte file leaves bytes 4 and 5, so a 4-byte read returns 2 with buf[0]
		// equal to 4, and the next read returns -1 at the end.
		stream.setPosition(3);
		byte[] buf = new byte[4];
		assertEquals(2, stream.read(buf));
		assertEquals(4, buf[0]);
		assertEquals(-1, stream.read(buf));
		// Seeking to 6 in a 5-byte file throws EOFException; after close, getLength throws
		// EOFException as well.
		assertThrows(EOFException.class, () -> stream.setPosition(6));
		stream.close();
		assertThrows(EOFException.class, stream::getLength);
	}

	@Test
	void passwordsAsUserOrOwner() throws Exception {
		PDDocument document = new PDDocument();
		TestPdfs.page(document, "", null);
		// Encrypts with distinct owner and user passwords; the next two lines show that either one
		// opens the file.
		document.protect(new StandardProtectionPolicy("owner", "user", new AccessPermission()));
		byte[] bytes = TestPdfs.bytes(document);
		assertEquals(1, new PdfViewer(bytes, "user").getPageCount());
		assertEquals(1, new PdfViewer(bytes, "owner").getPageCount());
		Path file = Files.write(dir.resolve("locked.pdf"), bytes);
		// A wrong password on a path throws FileNotFoundException, while the empty password on the
		// same bytes throws InvalidParameterException; both leave error code 3.
		assertThrows(FileNotFoundException.class, () -> new PdfViewer(file.toString(), "wrong"));
		assertEquals(3, new PdfViewer().getErrorCode());
		assertThrows(InvalidParameterException.class, () -> new PdfViewer(bytes, ""));
		assertEquals(3, new PdfViewer().getErrorCode());
	}

	@Test
	void failedOpensGiveTheirErrorCode() throws Exception {
		// A text file named .pdf gives code 2, a missing path gives code 1, and the same text as
		// bytes again gives 2. Path opens fail with FileNotFoundException, while byte and stream
		// opens fail with InvalidParameterException.
		Path text = Files.writeString(dir.resolve("text.pdf"), "not a PDF");
		assertThrows(FileNotFoundException.class, () -> new PdfViewer(text.toString(), ""));
		assertEquals(2, new PdfViewer().getErrorCode());
		assertThrows(FileNotFoundException.class, () -> new PdfViewer(dir.resolve("missing.pdf").toString(), ""));
		assertEquals(1, new PdfViewer().getErrorCode());
		assertThrows(InvalidParameterException.class, () -> new PdfViewer("not a PDF".getBytes(), ""));
		assertEquals(2, new PdfViewer().getErrorCode());
		PdfFileInputStream stream = new PdfFileInputStream(text.toString());
		assertThrows(InvalidParameterException.class, () -> new PdfViewer(stream, ""));
		stream.close();
		// An anonymous Stream with no members is rejected with InvalidParameterException.
		assertThrows(InvalidParameterException.class, () -> new PdfViewer(new Stream() {
		}, ""));
		// A successful open reports 0 on its own instance.
		PdfViewer viewer = new PdfViewer(pages(1), "");
		assertEquals(0, viewer.getErrorCode());
	}

	@Test
	void pageNumbersCountFromOne() throws Exception {
		PdfViewer viewer = new PdfViewer(pages(2), "");
		// Page 0 and page count + 1 are both rejected; TestPdfs.SIZE is the expected window width
		// of a TestPdfs page.
		assertThrows(InvalidParameterException.class, () -> viewer.getPage(0));
		assertThrows(InvalidParameterException.class, () -> viewer.getPage(3));
		assertEquals(TestPdfs.SIZE, viewer.getPage(2).getWindowRectangle().width);
	}

	@Test
	void outlinesFlattenedInDocumentOrder() throws Exception {
		PDDocument document = new PDDocument();
		PDPage first = new PDPage();
		PDPage second = new PDPage();
		document.addPage(first);
		document.addPage(second);
		PDDocumentOutline outline = new PDDocumentOutline();
		// Chapter points at page 1 with a fit destination. Section has no destination of its own
		// and reaches page 2 only through a GoTo action holding an XYZ destination.
		PDOutlineItem chapter = item("Chapter", first);
		PDPageXYZDestination xyz = new PDPageXYZDestination();
		xyz.setPage(second);
		xyz.setLeft(72);
		xyz.setTop(700);
		xyz.setZoom(1.5f);
		PDOutlineItem section = item("Section", null);
		section.setAction(goTo(xyz));
		chapter.addLast(section);
		// openNode marks Chapter as expanded, which the viewer reports as isopen; Section is left
		// closed.
		chapter.openNode();
		// This PDPage is never added to the document, so the viewer finds no page for it and
		// reports a null dest.
		PDOutlineItem foreign = item("Elsewhere", new PDPage());
		outline.addLast(chapter);
		outline.addLast(foreign);
		document.getDocumentCatalog().setDocumentOutline(outline);
		PdfOutline[] outlines = new PdfViewer(TestPdfs.bytes(document), "").getOutlines();

		// Entries come depth first: Chapter at level 0, its child Section at level 1, then
		// Elsewhere at level 0.
		assertEquals(3, outlines.length);
		assertEquals("Chapter", outlines[0].title);
		assertEquals(0, outlines[0].level);
		assertTrue(outlines[0].isopen);
		assertEquals(1, outlines[0].dest.pageNo);
		assertEquals("Section", outlines[1].title);
		assertEquals(1, outlines[1].level);
		assertFalse(outlines[1].isopen);
		assertEquals(2, outlines[1].dest.pageNo);
		// x, y and z come from the XYZ destination's left, top and zoom: 72, 700 and 1.5.
		assertEquals(72, outlines[1].dest.x);
		assertEquals(700, outlines[1].dest.y);
		assertEquals(1.5f, outlines[1].dest.z);
		assertEquals(0, outlines[2].level);
		assertNull(outlines[2].dest);
		// A document without an outline gives an empty array, not null.
		assertEquals(0, new PdfViewer(pages(1), "").getOutlines().length);
	}

	/**
	 * With a page, the entry gets a fit destination on it; with null it gets no destination.
	 */
	private static PDOutlineItem item(String title, PDPage page) {
		PDOutlineItem item = new PDOutlineItem();
		item.setTitle(title);
		if (page != null) {
			PDPageFitDestination dest = new PDPageFitDestination();
			dest.setPage(page);
			item.setDestination(dest);
		}
		return item;
	}

	private static PDActionGoTo goTo(PDDestination dest) {
		PDActionGoTo action = new PDActionGoTo();
		action.setDestination(dest);
		return action;
	}

	@Test
	void linksToPagesOfTheDocument() throws Exception {
		PDDocument document = new PDDocument();
		PDPage first = new PDPage();
		PDPage second = new PDPage();
		document.addPage(first);
		document.addPage(second);
		PDPageFitDestination toSecond = new PDPageFitDestination();
		toSecond.setPage(second);
		// Registers toSecond under the name "there" in the catalog's Dests name tree, so that the
		// named destination below can be resolved to page 2.
		PDDestinationNameTreeNode names = new PDDestinationNameTreeNode();
		names.setNames(Map.of("there", toSecond));
		PDDocumentNameDictionary dictionary = new PDDocumentNameDictionary(document.getDocumentCatalog());
		dictionary.setDests(names);
		document.getDocumentCatalog().setNames(dictionary);

		// Page 1 gets three links: one through a GoTo action, one through a named destination, and
		// one through a URI action that leads to no page.
		PDAnnotationLink action = link(100, 200, 150, 220);
		action.setAction(goTo(toSecond));
		PDAnnotationLink named = link(10, 10, 20, 30);
		named.setDestination(new PDNamedDestination("there"));
		PDAnnotationLink web = link(300, 300, 400, 400);
		PDActionURI uri = new PDActionURI();
		uri.setURI("http://localhost/");
		web.setAction(uri);
		first.getAnnotations().add(action);
		first.getAnnotations().add(named);
		first.getAnnotations().add(web);

		PdfAnnotation[] links = new PdfViewer(TestPdfs.bytes(document), "").getPage(1).getLinks();
		// The URI link is left out, and the other two keep their annotation order.
		assertEquals(2, links.length);
		// rect holds x, y, width, height in PDF units: corners (100,200) and (150,220) give 50 by
		// 20.
		assertEquals(new Rectangle2D.Float(100, 200, 50, 20), links[0].rect);
		assertEquals(2, links[0].dest.pageNo);
		assertEquals(new Rectangle2D.Float(10, 10, 10, 20), links[1].rect);
		assertEquals(2, links[1].dest.pageNo);
	}

	/**
	 * Takes two corners and converts them to PDRectangle's x, y, width and height.
	 */
	private static PDAnnotationLink link(float llx, float lly, float urx, float ury) {
		PDAnnotationLink link = new PDAnnotationLink();
		link.setRectangle(new PDRectangle(llx, lly, urx - llx, ury - lly));
		return link;
	}

	@Test
	void cropBoxRotationAndViewport() throws Exception {
		PDDocument document = new PDDocument();
		PDPage page = new PDPage();
		// The crop box sits at (10,20) and is 200 by 300; a rotation of -270 amounts to 90.
		page.setCropBox(new PDRectangle(10, 20, 200, 300));
		page.setRotation(-270);
		document.addPage(page);
		PdfViewerPage viewerPage = new PdfViewer(TestPdfs.bytes(document), "").getPage(1);

		// getCropBox gives the corners llx, lly, urx, ury: 10, 20, 210, 320.
		assertArrayEquals(new float[] { 10, 20, 210, 320 }, viewerPage.getCropBox());
		assertEquals(90, viewerPage.getRotate());
		// A 90-degree turn swaps width and height, so the window is 300 by 200.
		assertEquals(new Rectangle(0, 0, 300, 200), viewerPage.getWindowRectangle());
		// rotated by 90 and scaled by 2: the crop box's top left corner lands at the viewport's
		// top right
		Rectangle viewport = new Rectangle(0, 0, 600, 400);
		// (10, 320) is the crop box's top left in PDF space, and the 600 by 400 viewport is twice
		// the turned window in each direction.
		Point2D corner = viewerPage.getWindowToViewportTransform(viewport).transform(new Point2D.Float(10, 320), null);
		assertEquals(600, corner.getX(), 1e-3);
		assertEquals(0, corner.getY(), 1e-3);
		Point2D[] points = { new Point2D.Float(600, 0), new Point2D.Float(0, 400) };
		// transformViewportToWindow overwrites the points in place and returns true: (600,0) goes
		// back to (10,320), and (0,400) to the crop box's lower right (210,20).
		assertTrue(viewerPage.transformViewportToWindow(viewport, points));
		assertEquals(new Point2D.Float(10, 320), points[0]);
		assertEquals(new Point2D.Float(210, 20), points[1]);
		// the user rotation adds to the page's and wraps into 0..359
		viewerPage.setRotate(-180);
		// 90 plus -180 gives -90, which wraps to 270.
		assertEquals(270, viewerPage.getRotate());
	}

	@Test
	void licenceRefusedAndWatermarkDrawn() throws Exception {
		// The key is refused, so no licence is valid and the page below is an evaluation page.
		assertFalse(PdfDocument.setLicenseKey("ANY-KEY-0000"));
		assertFalse(PdfDocument.getLicenseIsValid());
		PdfViewerPage page = TestPdfs.open("", null).getPage(1);
		assertTrue(page.isEvaluation());
		BufferedImage image = TestPdfs.draw(page);
		// Counts non-white pixels on an empty page; more than 500 must come from the watermark
		// alone.
		int watermark = 0;
		for (int y = 0; y < image.getHeight(); y++)
			for (int x = 0; x < image.getWidth(); x++)
				if ((image.getRGB(x, y) & 0xFFFFFF) != 0xFFFFFF)
					watermark++;
		assertTrue(watermark > 500, "watermark pixels: " + watermark);
	}
}
