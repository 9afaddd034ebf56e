/*
 * Static methods keep each live object in the objects table under a handle taken from lastHandle;
 * add counts every handle that refers to a Document, directly or through a PdfContent, and
 * destroyObject closes the PDDocument once that count falls to 0, or closes a RandomAccessFile at
 * once. A failed open returns handle 0 and stores its code in the shared lastError, which
 * getErrorCode reports only when asked with handle 0.
 */
package com.obbetra.pdfviewer;

import com.obbetra.Stream;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.cos.COSArray;
import org.apache.pdfbox.cos.COSNumber;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.encryption.InvalidPasswordException;
import org.apache.pdfbox.pdmodel.interactive.action.PDAction;
import org.apache.pdfbox.pdmodel.interactive.action.PDActionGoTo;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotation;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationLink;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.destination.PDDestination;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.destination.PDNamedDestination;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.destination.PDPageDestination;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.destination.PDPageXYZDestination;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDDocumentOutline;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDOutlineItem;

/**
 * Stand-in for the native PdfViewerAPI engine, which is the maker's and can't be had here. The
 * JNI library built from stubs/native/PdfViewerAPI.c forwards every native method of PdfDocument,
 * PdfPage and PdfFileInputStream to the static method of the same name here, which does the work
 * with Apache PDFBox. Page, form and pattern contents are read by PdfContent.
 * <p>
 * Handles are keys of one thread-safe table, never 0 for a live object: documents, pages, form
 * and pattern contents, and file streams. Error codes of getErrorCode: 0 none, 1 file missing or
 * unreadable, 2 not a PDF or damaged, 3 password missing or wrong. There is no licence server
 * here: every licence key is refused.
 */
final class PdfViewerAPI {
	static final int ERROR_NONE = 0;
	static final int ERROR_FILE = 1;
	static final int ERROR_FORMAT = 2;
	static final int ERROR_PASSWORD = 3;

	/**
	 * An open document with its text mode. It is closed when its own handle and those of its
	 * pages, forms and patterns are all destroyed.
	 */
	static final class Document {
		final PDDocument pdf;
		volatile boolean textMode;
		final AtomicInteger handles = new AtomicInteger();

		Document(PDDocument pdf) {
			this.pdf = pdf;
		}
	}

	private interface Opener {
		PDDocument open() throws IOException;
	}

	private static final Map<Long, Object> objects = new ConcurrentHashMap<>();
	private static final AtomicLong lastHandle = new AtomicLong();
	private static volatile int lastError = ERROR_NONE;
	private static volatile String version;

	private PdfViewerAPI() {
	}

	static long add(Object object) {
		Document document = document(object);
		if (document != null)
			document.handles.incrementAndGet();
		long handle = lastHandle.incrementAndGet();
		objects.put(handle, object);
		return handle;
	}

	private static Document document(Object object) {
		return object instanceof PdfContent ? ((PdfContent) object).document : object instanceof Document ? (Document) object : null;
	}

	private static <T> T get(long handle, Class<T> type) {
		Object object = objects.get(handle);
		return type.isInstance(object) ? type.cast(object) : null;
	}

	static void initialize(String version) {
		PdfViewerAPI.version = version;
	}

	static boolean setLicenseKey(String key) {
		return false;
	}

	static boolean getLicenseIsValid() {
		return false;
	}

	static boolean isEvaluation() {
		return !getLicenseIsValid();
	}

	static long createObject(String name, String pw) {
		File file = new File(name);
		if (!file.isFile() || !file.canRead()) {
			lastError = ERROR_FILE;
			return 0;
		}
		return open(() -> Loader.loadPDF(file, pw == null ? "" : pw));
	}

	static long createObject2(byte[] input, String pw) {
		return open(() -> Loader.loadPDF(input, pw == null ? "" : pw));
	}

	static long createObject3(Stream input, String pw) {
		if (!(input instanceof PdfInputStream)) {
			lastError = ERROR_FILE;
			return 0;
		}
		PdfInputStream stream = (PdfInputStream) input;
		byte[] data;
		try {
			data = new byte[(int) stream.getLength()];
			stream.setPosition(0);
			byte[] chunk = new byte[65536];
			int count;
			for (int n = 0; n < data.length; n += count) {
				count = stream.read(chunk);
				if (count <= 0)
					break;
				System.arraycopy(chunk, 0, data, n, Math.min(count, data.length - n));
			}
		} catch (IOException e) {
			lastError = ERROR_FILE;
			return 0;
		}
		return createObject2(data, pw);
	}

	private static long open(Opener opener) {
		try {
			return add(new Document(opener.open()));
		} catch (InvalidPasswordException e) {
			lastError = ERROR_PASSWORD;
		} catch (IOException | RuntimeException e) {
			lastError = ERROR_FORMAT;
		}
		return 0;
	}

	static void destroyObject(long handle) {
		Object object = objects.remove(handle);
		Document document = document(object);
		try {
			if (document != null && document.handles.decrementAndGet() == 0)
				document.pdf.close();
			else if (object instanceof RandomAccessFile)
				((RandomAccessFile) object).close();
		} catch (IOException e) {
			// already forgotten
		}
	}

	static int getErrorCode(long handle) {
		return handle == 0 ? lastError : ERROR_NONE;
	}

	static int getPageCount(long handle) {
		Document document = get(handle, Document.class);
		return document == null ? 0 : document.pdf.getNumberOfPages();
	}

	static long getPage(long handle, int i) {
		Document document = get(handle, Document.class);
		if (document == null || i < 1 || i > document.pdf.getNumberOfPages())
			return 0;
		PDPage page = document.pdf.getPage(i - 1);
		return add(new PdfContent(document, page, page, page.getResources(), null));
	}

	static PdfOutline[] getOutlines(long handle) {
		Document document = get(handle, Document.class);
		List<PdfOutline> outlines = new ArrayList<>();
		try {
			PDDocumentOutline outline = document == null ? null : document.pdf.getDocumentCatalog().getDocumentOutline();
			if (outline != null)
				addOutlines(document, outline.children(), 0, outlines);
		} catch (IOException e) {
			// the items read so far are returned
		}
		return outlines.toArray(new PdfOutline[0]);
	}

	private static void addOutlines(Document document, Iterable<PDOutlineItem> items, int level, List<PdfOutline> outlines) throws IOException {
		for (PDOutlineItem item : items) {
			PdfDestination dest = destination(document, item.getDestination(), item.getAction());
			outlines.add(new PdfOutline(level, item.isNodeOpen(), item.getTitle(), dest));
			addOutlines(document, item.children(), level + 1, outlines);
		}
	}

	/**
	 * The destination, or else the GoTo action's, as a page of this document counted from 1;
	 * null for any other target.
	 */
	private static PdfDestination destination(Document document, PDDestination dest, PDAction action) throws IOException {
		if (dest == null && action instanceof PDActionGoTo)
			dest = ((PDActionGoTo) action).getDestination();
		if (dest instanceof PDNamedDestination)
			dest = document.pdf.getDocumentCatalog().findNamedDestinationPage((PDNamedDestination) dest);
		if (!(dest instanceof PDPageDestination))
			return null;
		PDPageDestination page = (PDPageDestination) dest;
		int index = page.getPage() == null ? -1 : document.pdf.getPages().indexOf(page.getPage());
		if (index < 0)
			return null;
		if (!(page instanceof PDPageXYZDestination))
			return new PdfDestination(index + 1, 0, 0, 0);
		COSArray array = page.getCOSObject();
		return new PdfDestination(index + 1, number(array, 2), number(array, 3), number(array, 4));
	}

	private static float number(COSArray array, int i) {
		return i < array.size() && array.getObject(i) instanceof COSNumber ? ((COSNumber) array.getObject(i)).floatValue() : 0;
	}

	static boolean getTextMode(long handle) {
		Document document = get(handle, Document.class);
		return document != null && document.textMode;
	}

	static void setTextMode(long handle, boolean on) {
		Document document = get(handle, Document.class);
		if (document != null)
			document.textMode = on;
	}

	static boolean hasTransparency(long handle) {
		PdfContent content = get(handle, PdfContent.class);
		return content != null && content.hasTransparency();
	}

	static float[] getCropBox(long handle) {
		PdfContent content = get(handle, PdfContent.class);
		if (content == null || content.page == null)
			return new float[4];
		PDRectangle box = content.page.getCropBox();
		return new float[] { box.getLowerLeftX(), box.getLowerLeftY(), box.getUpperRightX(), box.getUpperRightY() };
	}

	static int getRotate(long handle) {
		PdfContent content = get(handle, PdfContent.class);
		return content == null || content.page == null ? 0 : (content.page.getRotation() % 360 + 360) % 360;
	}

	static void reset(long handle) {
		PdfContent content = get(handle, PdfContent.class);
		if (content != null)
			content.reset();
	}

	static PdfOperator getOperator(long handle) {
		PdfContent content = get(handle, PdfContent.class);
		return content == null ? null : content.getOperator();
	}

	static PdfAnnotation[] getLinks(long handle) {
		PdfContent content = get(handle, PdfContent.class);
		List<PdfAnnotation> links = new ArrayList<>();
		try {
			for (PDAnnotation annotation : content == null || content.page == null ? List.<PDAnnotation>of() : content.page.getAnnotations()) {
				if (!(annotation instanceof PDAnnotationLink))
					continue;
				PDAnnotationLink link = (PDAnnotationLink) annotation;
				PdfDestination dest = destination(content.document, link.getDestination(), link.getAction());
				PDRectangle r = link.getRectangle();
				if (dest != null && r != null)
					links.add(new PdfAnnotation(r.getLowerLeftX(), r.getLowerLeftY(), r.getUpperRightX(), r.getUpperRightY(), dest));
			}
		} catch (IOException e) {
			// the links read so far are returned
		}
		return links.toArray(new PdfAnnotation[0]);
	}

	static long createFileStream(String path) {
		try {
			return add(new RandomAccessFile(path, "r"));
		} catch (IOException e) {
			return 0;
		}
	}

	static long getLength(long handle) {
		RandomAccessFile file = get(handle, RandomAccessFile.class);
		try {
			return file == null ? -1 : file.length();
		} catch (IOException e) {
			return -1;
		}
	}

	static long setPosition(long handle, long pos) {
		RandomAccessFile file = get(handle, RandomAccessFile.class);
		try {
			file.seek(Math.min(pos, file.length()));
			return file.getFilePointer();
		} catch (IOException | RuntimeException e) {
			return -1;
		}
	}

	static int read(long handle, byte[] buf) {
		RandomAccessFile file = get(handle, RandomAccessFile.class);
		try {
			return file == null ? -1 : file.read(buf);
		} catch (IOException e) {
			return -1;
		}
	}
}
