package com.obbetra.pdfviewer;

import java.io.IOException;

/**
 * The PdfStream defines the interface of a stream object
 */
interface PdfStream {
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
