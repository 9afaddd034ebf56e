/*
 * Renders a shading along the axis from (x0,y0) to (x1,y1) using a 256-entry ARGB table. draw
 * samples the clip bounds in user space at device resolution and projects each sample onto the
 * axis. It then draws the image back over those bounds under the unchanged transform, restoring
 * only the clip.
 */
package com.obbetra.pdfviewer;

class PdfShading2Resource extends PdfShadingResource {

  protected float x0;
  protected float y0;
  protected float x1;
  protected float y1;
  protected boolean ext0;
  protected boolean ext1;
  /**
   * The table holds 256 packed ARGB entries; indices 0 and 255 also serve the extended ends.
   */
  protected int[] function; // SampledFunction

  PdfShading2Resource(float x0, float y0, float x1, float y1, boolean ext0, boolean ext1, int[] function, float[] bbox, int background, boolean antialias) {
    this.x0 = x0;
    this.y0 = y0;
    this.x1 = x1;
    this.y1 = y1;
    this.ext0 = ext0;
    this.ext1 = ext1;
    this.function = function;
    this.bbox = null;
    if (bbox != null)
      this.bbox = new java.awt.geom.Rectangle2D.Float(bbox[0], bbox[1], bbox[2] - bbox[0], bbox[3] - bbox[1]);
    this.background = background;
    this.antialias =  antialias;
  }

  public void draw(PdfGraphicsState gs) {
    java.awt.Shape clip = gs.g2.getClip();
    if (bbox != null)
      gs.g2.clip(bbox);
    java.awt.geom.AffineTransform transform = gs.g2.getTransform();
    java.awt.Rectangle rect = gs.g2.getClipBounds();
    float[] p = new float[4];
    p[0] = 0.0f;
    p[1] = 0.0f;
    p[2] = 1.0f;
    p[3] = 1.0f;
    transform.transform(p, 0, p, 0, 2);
    float dx = p[2] - p[0];
    float dy = p[3] - p[1];
    float dxy = (float) (Math.sqrt((dx * dx + dy * dy) / 2.0));
    int width = (int) (dxy * rect.width);
    int height = (int) (dxy * rect.height);
    if (width < 1 || height < 1) {
      gs.g2.setClip(clip);
      return;
    }
    float dxs = x1 - x0;
    float dys = y1 - y0;
    // This is the reciprocal of the squared axis length, so each projection below needs only one
    // multiply.
    float dxys2 = 1.0f / (dxs * dxs + dys * dys);
    // Each image pixel covers xdelta by ydelta user units of the clip bounds.
    float xdelta = (float) rect.width / (float) width;
    float ydelta = (float) rect.height / (float) height;
    java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(width, height, java.awt.image.BufferedImage.TYPE_INT_ARGB);
    java.awt.image.WritableRaster raster = image.getRaster();
    int[] red = new int[width];
    int[] green = new int[width];
    int[] blue = new int[width];
    int[] alpha = new int[width];
    float y = (float) rect.y;
    for (int j = 0; j < height; j++) {
      float x = (float) rect.x;
      for (int i = 0; i < width; i++) {
        // k is the fraction of the way along the axis: with the axis from (0,0) to (10,0), point
        // (5,3) gives k=0.5 and entry 127.
        float k = ((x - x0) * dxs + (y - y0) * dys) * dxys2;
        // Points beyond an end that is not extended keep the background colour.
        int rgb = background;
        if (k < 0.0f) {
          if (ext0)
            rgb = function[0];
        } else if (k > 1.0f) {
          if (ext1)
            rgb = function[255];
        } else {
          // Scaling by 255 keeps k=1 at index 255 rather than past the table.
          k *= 255.0f;
          rgb = function[(int) k];
        }
        red[i] = (rgb >> 16) & 0xFF;
        green[i] = (rgb >> 8) & 0xFF;
        blue[i] = (rgb) & 0xFF;
        alpha[i] = (rgb >> 24) & 0xFF;
        // x advances in user units, so each image column matches one step across the clip bounds.
        x += xdelta;
      }
      raster.setSamples(0, j, width, 1, 0, red);
      raster.setSamples(0, j, width, 1, 1, green);
      raster.setSamples(0, j, width, 1, 2, blue);
      raster.setSamples(0, j, width, 1, 3, alpha);
      y += ydelta;
    }
    Object interpolation;
    if (antialias)
      interpolation = java.awt.RenderingHints.VALUE_INTERPOLATION_BICUBIC;
    else
      interpolation = java.awt.RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR;
    gs.g2.setRenderingHint(java.awt.RenderingHints.KEY_INTERPOLATION, interpolation);
    gs.g2.drawImage(image, rect.x, rect.y, rect.x + rect.width, rect.y + rect.height, 0, 0, image.getWidth(), image.getHeight(), null);
    gs.g2.setClip(clip);
  }
}
