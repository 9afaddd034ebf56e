/*
 * Supplies a fresh PdfSoftLightContext each time Java2D asks this composite for a compositing
 * context.
 */
package com.obbetra.pdfviewer;

class PdfSoftLightBlendMode extends PdfBlendMode {

  public java.awt.CompositeContext createContext(java.awt.image.ColorModel srcColorModel, java.awt.image.ColorModel dstColorModel, java.awt.RenderingHints hints) {
    return (new PdfSoftLightContext());
  }
}
