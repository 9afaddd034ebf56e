package com.obbetra.pdfviewer;

import com.obbetra.Stream;

import java.io.IOException;

/**
 * The PdfStream defines the interface of a stream object
 */
interface PdfStream extends Stream {
    /**
     * Return number of bytes
     * @return number of bytes
     * @throws IOException in case of error
     */
    public long getLength() throws IOException;
    /**
     * Close stream
     */
    public void close();
}
