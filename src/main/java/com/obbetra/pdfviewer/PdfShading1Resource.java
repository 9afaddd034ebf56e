/*
 * Renders a shading whose colours come from a 256 by 256 ARGB sample table over a rectangular
 * domain. draw maps the domain through its own matrix, builds an image at device resolution from
 * the table and stretches it over the domain. It then puts back the caller's clip and transform.
 */
package com.obbetra.pdfviewer;

import java.awt.geom.AffineTransform;

class PdfShading1Resource extends PdfShadingResource {

  protected float xmin;
  protected float ymin;
  protected float xmax;
  protected float ymax;
  protected AffineTransform transform;
  /**
   * The table is indexed as row*256 + column, so it must hold 65536 packed ARGB entries.
   */
  protected int[] function; // SampledFunction

  PdfShading1Resource(float xmin, float ymin, float xmax, float ymax, float m00, float m10, float m01, float m11, float m02, float m12, int[] function, float[] bbox, int background, boolean antialias) {
    this.xmin = xmin;
    this.ymin = ymin;
    this.xmax = xmax;
    this.ymax = ymax;
    this.transform = new AffineTransform(m00, m10, m01, m11, m02, m12);
    this.function = function;
    this.bbox = null;
    if (bbox != null)
      this.bbox = new java.awt.geom.Rectangle2D.Float(bbox[0], bbox[1], bbox[2] - bbox[0], bbox[3] - bbox[1]);
    this.background = background;
    this.antialias =  antialias;
  }

  public void draw(PdfGraphicsState gs) {
    AffineTransform transform = gs.g2.getTransform();
    gs.g2.transform(this.transform);
    java.awt.Shape clip = gs.g2.getClip();
    if (bbox != null)
      gs.g2.clip(bbox);
    AffineTransform it = gs.g2.getTransform();
    float[] p = new float[4];
    p[0] = 0.0f;
    p[1] = 0.0f;
    p[2] = 1.0f;
    p[3] = 1.0f;
    // Mapping (0,0) and (1,1) to device space gives the pixels per user unit: a scale of 2 yields
    // dx=dy=2 and dxy=sqrt(8/2)=2.
    it.transform(p, 0, p, 0, 2);
    float dx = p[2] - p[0];
    float dy = p[3] - p[1];
    float dxy = (float) (Math.sqrt((dx * dx + dy * dy) / 2.0));
    int width = (int) (dxy * (xmax - xmin));
    int height = (int) (dxy * (ymax - ymin));
    // A domain smaller than one device pixel draws nothing, and the clip and transform go back.
    if (width < 1 || height < 1) {
      gs.g2.setClip(clip);
      gs.g2.setTransform(transform);
      return;
    }
    java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(width, height, java.awt.image.BufferedImage.TYPE_INT_ARGB);
    java.awt.image.WritableRaster raster = image.getRaster();
    int[] red = new int[width];
    int[] green = new int[width];
    int[] blue = new int[width];
    int[] alpha = new int[width];
    for (int y = 0; y < height; y++) {
      // Rows and columns are scaled to 0..255; with a height of 512, image row 300 reads table row
      // 150.
      int yy = ((y * 256 / height) * 256);
      for (int x = 0; x < width; x++) {
        int xx = (x * 256 / width);
        int rgb = function[yy + xx];
        red[x] = (rgb >> 16) & 0xFF;
        green[x] = (rgb >> 8) & 0xFF;
        blue[x] = (rgb) & 0xFF;
        alpha[x] = (rgb >> 24) & 0xFF; 
     }
     raster.setSamples(0, y, width, 1, 0, red);
     raster.setSamples(0, y, width, 1, 1, green);
     raster.setSamples(0, y, width, 1, 2, blue);
     raster.setSamples(0, y, width, 1, 3, alpha);
    }
    Object interpolation;
    if (antialias)
      interpolation = java.awt.RenderingHints.VALUE_INTERPOLATION_BICUBIC;
    else
      interpolation = java.awt.RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR;
    gs.g2.setRenderingHint(java.awt.RenderingHints.KEY_INTERPOLATION, interpolation);
    // The domain is truncated to whole user units for the destination corners, so fractional
    // bounds shift the image slightly.
    gs.g2.drawImage(image,(int) xmin, (int) ymin, (int)xmax, (int) ymax, 0, 0, image.getWidth(), image.getHeight(), null);
    // The clip was read under the shading matrix, so it is put back before the transform is
    // restored; reversing the order would reinterpret it in the wrong space.
    gs.g2.setClip(clip);
    gs.g2.setTransform(transform);
  }
}
