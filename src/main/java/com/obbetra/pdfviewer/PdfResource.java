/*
 * Empty common base of PdfPathResource and PdfPaintResource.
 */
package com.obbetra.pdfviewer;

abstract class PdfResource {
}
