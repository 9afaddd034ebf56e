/*
 * Draws its shading resource straight into the current graphics state when executed.
 */
package com.obbetra.pdfviewer;

class PdfShadeOperator extends PdfOperator {

  protected PdfShadingResource shading;

  PdfShadeOperator(PdfShadingResource shading) {
    this.shading = shading;
  }

  public void draw(PdfGraphicsState gs) {
    shading.draw(gs);
  }
}
