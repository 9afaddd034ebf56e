/*
 * Pushes the Graphics2D clip, transform and composite onto the state's stacks; when the stack is
 * full, the save is skipped.
 */
package com.obbetra.pdfviewer;

class PdfSaveOperator extends PdfOperator {

  protected PdfGraphicsState gs;

  public void draw(PdfGraphicsState gs) {
    if (gs.sp < gs.transform.length) {
      gs.clip[gs.sp] = gs.g2.getClip();
      gs.transform[gs.sp] = gs.g2.getTransform();
      gs.composite[gs.sp] = gs.g2.getComposite();
      gs.sp++;
    }
  }
}
