package com.obbetra.pdfviewer;

import java.io.EOFException;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * A helper class to read PDF data from a file.
 */
public class PdfFileInputStream implements PdfInputStream {
    /**
     * Zero after close or a failed open.
     */
    private long _handle;

    /**
     * Creates a PdfFileInputStream instance.
     * @param path The path to the file providing input data.
     * @throws FileNotFoundException
     */
    public PdfFileInputStream(String path) throws FileNotFoundException {
        _handle = createObject(path);
		if(_handle == 0)
			throw new FileNotFoundException(path);
    }

    /**
     * Closes the input stream.
     * You must always close the input stream after reading all data from it.
     */
    public void close() {
        // Safe to call twice. Later calls to the other methods pass a zero handle.
        if (_handle != 0) {
            destroyObject(_handle);
            _handle = 0;
        }
    }

    /**
     * Returns the length of the input data.
     * @throws EOFException if the length cannot be determined.
     */
    public long getLength() throws IOException {
        long length = getLength(_handle);
        // A negative length from the native side means the length is unknown.
        if (length < 0) {
            throw new EOFException();
        }
        return length;
    }

    /**
     * Sets the current position within the input data.
     * @param pos The position to set, counted in bytes from the start of the stream.
     */
    public void setPosition(long pos) throws IOException {
        // The native call returns the position actually reached. Any mismatch with the requested
        // position becomes an EOFException.
        if (setPosition(_handle, pos) != pos) {
            throw new EOFException();
        }
    }

    /**
     * Reads bytes from the current position into the provided buffer.
     * @param buf The buffer receiving the contents read.
     * @return The number of bytes read from the input stream
     */
    public int read(byte[] buf) {
        // The native byte count is returned unchanged; end of data is not turned into an exception
        // here.
        return read(_handle, buf);
    }

    private native long createObject(String path);

    private native void destroyObject(long handle);

    private native long getLength(long handle);

    private native long setPosition(long handle, long pos);

    private native int read(long handle, byte[] buf);
}
