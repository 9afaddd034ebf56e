/*
 * Renders a shading between a start circle (x0,y0,r0) and an end circle (x1,y1,r1) using a
 * 256-entry ARGB table. draw samples the clip bounds in user space at device resolution and
 * solves, for each sample, which interpolated circle passes through it. It colours the sample by
 * that circle's parameter and draws the image back over the bounds.
 */
package com.obbetra.pdfviewer;

import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.awt.image.WritableRaster;

class PdfShading3Resource extends PdfShadingResource {

  protected float x0;
  protected float y0;
  protected float x1;
  protected float y1;
  protected float r0;
  protected float r1;
  protected boolean ext0;
  protected boolean ext1;
  protected int[] function; // SampledFunction

  PdfShading3Resource(float x0, float y0, float x1, float y1, float r0, float r1, boolean ext0, boolean ext1, int[] function, float[] bbox, int background, boolean antialias) {
    this.x0 = x0;
    this.y0 = y0;
    this.x1 = x1;
    this.y1 = y1;
    this.r0 = r0;
    this.r1 = r1;
    this.ext0 = ext0;
    this.ext1 = ext1;
    this.function = function;
    this.bbox = null;
    if (bbox != null)
      this.bbox = new java.awt.geom.Rectangle2D.Float(bbox[0], bbox[1], bbox[2] - bbox[0], bbox[3] - bbox[1]);
    this.background = background;
    this.antialias = antialias;
  }

  public void draw(PdfGraphicsState gs) {
    java.awt.Shape clip = gs.g2.getClip();
    if (bbox != null)
      gs.g2.clip(bbox);
    AffineTransform transform = gs.g2.getTransform();
    Rectangle rect = gs.g2.getClipBounds();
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
    // Solving |p - c0 - s*d| = r0 + s*dr gives a*s*s - 2*b*s + cc = 0, where a and c are fixed per
    // shading while b and cc vary with the point.
    dx = x1 - x0;
    dy = y1 - y0;
    float dr = r1 - r0;
    float b2 = r0 * dr;
    float c = r0 * r0;
    float a = dx * dx + dy * dy - dr * dr;
    float xdelta = (float) rect.width / (float) width;
    float ydelta = (float) rect.height / (float) height;
    BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
    WritableRaster raster = image.getRaster();
    int[] red = new int[width];
    int[] green = new int[width];
    int[] blue = new int[width];
    int[] alpha = new int[width];
    // xdx and ydy hold the sample's offset from the start centre, stepped by the pixel size.
    float ydy = (float) rect.y - y0;
    for (int j = 0; j < height; j++) {
      float xdx = (float) rect.x - x0;
      for (int i = 0; i < width; i++) {
        float b = xdx * dx + ydy * dy + b2;
        float cc = xdx * xdx + ydy * ydy - c;
        // The roots are s plus or minus sqrt(delta); a negative delta means no circle passes
        // through the point, so the background is kept.
        float s = b / a;
        float delta = s * s - cc / a;
        int rgb = background;
        if (delta >= 0.0f) {
          float s0 = 0.0f;
          float s1 = s;
          // With delta zero only s is tried; otherwise the smaller root is tried first, so the
          // larger one, tried next, wins when both give a positive radius.
          if (delta > 0.0f) {
            float sqrtDelta = (float) Math.sqrt(delta);
            s0 = s - sqrtDelta;
            s1 = s + sqrtDelta;
            // Roots that give a zero or negative radius are ignored.
            if (r0 + s0 * dr > 0.0f) {
              if (s0 > 1.0) {
                if (ext1)
                  rgb = function[255];
              } else if (s0 < 0.0) {
                if (ext0)
                  rgb = function[0];
              } else {
                s0 *= 255.0f;
                rgb = function[(int) s0];
              }
            }
          }
          // Example: both centres at (0,0), r0=0 and r1=10 give a=-100; point (5,0) has cc=25,
          // delta=0.25 and roots -0.5 and 0.5. Only 0.5 gives a positive radius (5), so entry 127
          // is used.
          if (r0 + s1 * dr > 0.0f) {
            if (s1 > 1.0) {
              if (ext1)
                rgb = function[255];
            } else if (s1 < 0.0) {
              if (ext0)
                rgb = function[0];
            } else {
              s1 *= 255.0f;
              rgb = function[(int) s1];
            }
          }
        }
        red[i] = (rgb >> 16) & 0xFF;
        green[i] = (rgb >> 8) & 0xFF;
        blue[i] = (rgb) & 0xFF;
        alpha[i] = (rgb >> 24) & 0xFF;
        xdx += xdelta;
      }
      raster.setSamples(0, j, width, 1, 0, red);
      raster.setSamples(0, j, width, 1, 1, green);
      raster.setSamples(0, j, width, 1, 2, blue);
      raster.setSamples(0, j, width, 1, 3, alpha);
      ydy += ydelta;
    }
    Object interpolation;
    if (antialias)
      interpolation = RenderingHints.VALUE_INTERPOLATION_BICUBIC;
    else
      interpolation = RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR;
    gs.g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION, interpolation);
    // The image is stretched back over the clip bounds in user space, so the device transform does
    // the final scaling.
    gs.g2.drawImage(image, rect.x, rect.y, rect.x + rect.width, rect.y + rect.height, 0, 0, image.getWidth(), image.getHeight(), null);
    gs.g2.setClip(clip);
  }
}
