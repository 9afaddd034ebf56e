package com.obbetra.pdfviewer;

/**
 * Base for shadings. bbox, when set, clips drawing, and background is ARGB for points the shading
 * does not cover.
 */
abstract class PdfShadingResource extends PdfResource {

  protected java.awt.geom.Rectangle2D bbox;
  protected int background; // in (A, R, G, B) format
  protected boolean antialias;

  public abstract void draw(PdfGraphicsState gs);

}
