package com.obbetra.pdfviewer;

import com.obbetra.NativeLibrary;
import com.obbetra.Stream;

import java.io.FileNotFoundException;
import java.security.InvalidParameterException;

/**
 * The basic class for working with PDF documents.
 * <p>
 * Basically, a PDF document contains a sequence of pages.  Each page has a contents stream,
 * which holds the marking operators for drawing the content.  Additionally, each page may optionally
 * contain document elements such as links or form fields.  Also, each page may have a separate rotation.
 */
public class PdfDocument extends NativeLibrary {
    /**
     * Native handle of the document.
     */
    protected long _handle;

    /**
     * Initializes the native library, loading it explicitly if it is not linked yet.
     */
    static {
        // Works as is when the native library is already linked. Otherwise loads PdfViewerAPI and
        // retries with the same version string. A second failure propagates and the class cannot
        // be used.
        try {
            initialize("1.91.0.0");
        } catch (UnsatisfiedLinkError e) {
            System.loadLibrary("PdfViewerAPI");
            initialize("1.91.0.0");
        }
    }

    /**
     * Sets the license key.
     * 
     * @param key a string containing the license key.
     * @return true if the license key is valid, and false if it is not.
	 */
    public static native boolean setLicenseKey(String key);

    /**
     * Returns true if the license is valid, and false if it is not.
     */
    public static native boolean getLicenseIsValid();

    /**
     * Constructs a PdfDocument instance.
     * @param name the name of the file to open
     * @param pw the user or owner password.  If you do not know this password or the document has no password protection, this parameter can be left empty.
     * @throws FileNotFoundException if the file cannot be found, or the file does not contain a PDF document.
     */
    public PdfDocument(String name, String pw) throws FileNotFoundException, Exception {
        // A zero handle means the open failed. This includes a file that exists but is not a PDF.
        _handle = createObject(name, pw);
        if (_handle == 0) {
            throw new FileNotFoundException(name);
        }
    }

    /**
     * Constructs a PdfDocument instance for an opened PDF document contained in a byte array.
     * @param input The input PDF data, as a byte array.
     * @param pw the user or owner password.  If you do not know this password or the document has no password protection, this parameter can be left empty.
     * @throws InvalidParameterException if the buffer does not contain a PDF document.
     */
    public PdfDocument(byte[] input, String pw) throws InvalidParameterException, Exception {
        _handle = createObject2(input, pw);
        if (_handle == 0) {
			throw new InvalidParameterException("Invalid memory buffer content");
        }
    }

    /**
     * Constructs a PdfDocument instance for an opened PDF document provided as a Stream.
     * @param input The input PDF file, provided as a Stream.
     * @param pw the user or owner password.  If you do not know this password or the document has no password protection, this parameter can be left empty.
     * @throws InvalidParameterException if the stream does not contain a PDF document.
     */
    public PdfDocument(Stream input, String pw) throws InvalidParameterException, Exception {
        _handle = createObject3(input, pw);
        if (_handle == 0) {
			throw new InvalidParameterException("Invalid stream");
        }
    }

    /**
     * Call if a PdfDocument object is no longer needed.  This will deallocate resources being held.  This process can also be triggered by the garbage collector.
     */
    public void destroyObject() {
        // Clearing the handle makes repeated calls, including the one from finalize, free the
        // native document only once.
        if (_handle != 0) {
            destroyObject(_handle);
            _handle = 0;
        }
    }

    /**
     * Returns the error code from the last operation.  This can be used to differentiate between possible causes if the document cannot be opened.
     */
    public int getErrorCode() {
        // Getters pass _handle unchecked, so after destroyObject they run on a zero handle.
        return getErrorCode(_handle);
    }

    /** Returns the number of pages in the PDF document. */
    public int getPageCount() {
        return getPageCount(_handle);
    }

    /**
     * Returns the contents of the outline, which is what many PDF viewer programs display in their navigation panes.
     * @see PdfOutline
     */
    public PdfOutline[] getOutlines() {
        return getOutlines(_handle);
    }

    /** Sets the global text drawing mode.
     * @param on the text mode to set.
     */
    public void setTextMode(boolean on) {
        setTextMode(_handle, on);
    }

    /**
     * Returns the global text drawing mode, as set by setTextMode.
     */
    public boolean getTextMode() {
        return getTextMode(_handle);
    }

    
    /**
     * For subclasses that manage no native document themselves. destroyObject does nothing while
     * the handle is zero.
     */
    protected PdfDocument() {
        _handle = 0;
    }

    /**
     * Releases the native document if destroyObject was never called.
     */
    protected void finalize() throws Throwable {
        destroyObject();
    }

    private native long createObject(String name, String pw);

    private native long createObject2(byte[] input, String pw);

    private native long createObject3(Stream input, String pw);

    private native void destroyObject(long handle);

    private native int getErrorCode(long handle);

    private native int getPageCount(long handle);

    /**
     * Returns a native handle of the <i>i</i> th page in the PDF document.
     * @param i the page index.
     */
    protected native long getPage(long handle, int i);

    protected native PdfOutline[] getOutlines(long handle);

    private native boolean getTextMode(long handle);

    private native void setTextMode(long handle, boolean on);

    private static native void initialize(String version);
}
