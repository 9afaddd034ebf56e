/*
 * Command-line demo that opens a PDF with PdfViewer and prints its page count, its flattened
 * outline indented by level, and each page's links. It then rasterizes every page into a PNG
 * beside the input file. Given a fourth argument, it also opens a PdfDifferenceViewer over both
 * files and writes each difference page the same way. The write helper is shared by both loops, so
 * a normal page and a difference page go through identical sizing and drawing.
 */
import com.obbetra.pdfviewer.PdfAnnotation;
import com.obbetra.pdfviewer.PdfDifferenceViewer;
import com.obbetra.pdfviewer.PdfDocument;
import com.obbetra.pdfviewer.PdfOutline;
import com.obbetra.pdfviewer.PdfViewer;
import com.obbetra.pdfviewer.PdfViewerPage;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

/**
 * Example: RenderPdf file.pdf [password [licence-key [second.pdf]]]
 * <p>
 * A password or key given as "-" is none. Prints the page count, the outline and each page's links, and writes each page as
 * file-N.png; with a second PDF also each page of the difference as file-diff-N.png.
 */
public class RenderPdf {
	public static void main(String[] args) throws Exception {
		if (args.length < 1) {
			System.err.println("usage: RenderPdf file.pdf [password [licence-key [second.pdf]]]");
			System.exit(2);
		}
		// A missing second argument or "-" yields the empty string rather than null; the same
		// value is later passed for both files of the difference view.
		String password = args.length > 1 && !args[1].equals("-") ? args[1] : "";
		if (args.length > 2 && !args[2].equals("-"))
			System.out.println("licence key accepted: " + PdfDocument.setLicenseKey(args[2]));
		// Only a trailing lower-case ".pdf" is stripped, so report.pdf gives report-1.png,
		// report-2.png and so on, while REPORT.PDF keeps its extension and gives REPORT.PDF-1.png.
		String base = args[0].replaceAll("\\.pdf$", "");

		PdfViewer viewer = new PdfViewer(args[0], password);
		System.out.println("pages: " + viewer.getPageCount());
		// The indent is two spaces per level plus one, so a level-0 entry gets two spaces and a
		// level-1 entry four; entries with no destination print no page number.
		for (PdfOutline outline : viewer.getOutlines())
			System.out.println("  ".repeat(outline.level + 1) + outline.title + (outline.dest == null ? "" : " -> page " + outline.dest.pageNo));
		// Page numbers run from 1 to getPageCount inclusive, matching the one-based numbering of
		// getPage.
		for (int i = 1; i <= viewer.getPageCount(); i++) {
			PdfViewerPage page = viewer.getPage(i);
			for (PdfAnnotation link : page.getLinks())
				System.out.println("page " + i + ": link " + link.rect + " -> page " + link.dest.pageNo);
			write(page, base + "-" + i + ".png");
		}
		if (args.length > 3) {
			// The one password is used for both documents.
			PdfDifferenceViewer difference = new PdfDifferenceViewer(args[0], password, args[3], password);
			for (int i = 1; i <= difference.getPageCount(); i++)
				write(difference.getPage(i), base + "-diff-" + i + ".png");
		}
	}

	/**
	 * The image has the window rectangle's width and height, and draw gets a viewport of that same
	 * size at the origin, so the page fills the image without scaling.
	 */
	private static void write(PdfViewerPage page, String name) throws Exception {
		Rectangle window = page.getWindowRectangle();
		BufferedImage image = new BufferedImage(window.width, window.height, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = image.createGraphics();
		page.draw(g, new Rectangle(0, 0, window.width, window.height));
		g.dispose();
		ImageIO.write(image, "png", new File(name));
		System.out.println("wrote " + name);
	}
}
