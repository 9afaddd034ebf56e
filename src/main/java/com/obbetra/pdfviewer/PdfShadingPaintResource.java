/*
 * Turns a shading into a texture paint for filling a path. realize renders the shading into an
 * image the size of the path's device bounds and wraps it with the inverse of the current
 * transform. Any failure falls back to an opaque light grey paint.
 */
package com.obbetra.pdfviewer;

import java.awt.geom.AffineTransform;

class PdfShadingPaintResource extends PdfPaintResource {

  protected PdfShadingResource shading;
  protected AffineTransform transform;

  PdfShadingPaintResource(PdfShadingResource shading, float m00, float m10, float m01, float m11, float m02, float m12) {
    this.paint = null;
    this.shading = shading;
    this.transform = new AffineTransform(m00, m10, m01, m11, m02, m12);
  }

  public boolean isColor() {
    return false;
  }

  public void realize(PdfGraphicsState gs, java.awt.geom.GeneralPath p) {
    AffineTransform canonical;
    try {
      AffineTransform transform = gs.g2.getTransform();
      AffineTransform itransform = transform.createInverse();
      canonical = new AffineTransform(gs.mapping);
      canonical.concatenate(this.transform);
      // The path is copied so the caller's path is not moved into device space.
      p = new java.awt.geom.GeneralPath(p);
      p.transform(transform);
      java.awt.Rectangle rect = p.getBounds();
      java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(rect.width, rect.height, java.awt.image.BufferedImage.TYPE_INT_ARGB);
      java.awt.geom.Rectangle2D.Float r = new java.awt.geom.Rectangle2D.Float(rect.x, rect.y, rect.width, rect.height);
      java.awt.Graphics2D g2 = image.createGraphics();
      g2.setPaint(new java.awt.Color(0, 0, 0, 0));
      // The clip gives the shading's draw bounds to sample, limited to the image.
      g2.clipRect(0, 0, rect.width, rect.height);
      g2.fillRect(0, 0, rect.width, rect.height);
      // Shifting by the bounds' origin puts the top-left of the path at image pixel (0,0) before
      // the shading matrix applies.
      AffineTransform itransform2 = new AffineTransform(1.0f, 0.0f, 0.0f, 1.0f, -rect.x, -rect.y);
      itransform2.concatenate(canonical);
      g2.transform(itransform2);
      PdfGraphicsState gs2 = new PdfGraphicsState(g2, itransform2);
      shading.draw(gs2);
      g2.dispose();
      paint = new PdfTexturePaint(image, r, itransform);
    } catch (Exception e) {
      paint = new java.awt.Color(0.75f, 0.75f, 0.75f, 1.0f);
    }
  }
}
