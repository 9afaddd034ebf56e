/*
 * Compares two pages by drawing both into offscreen images of the same size, combining them pixel
 * by pixel, and scaling the result into the viewport. Geometry and rotation queries use the first
 * page when present and the second otherwise. setRotate updates both pages so they stay aligned.
 * When only one page is present, that page is shown tinted red instead of compared.
 */
package com.obbetra.pdfviewer;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.awt.image.WritableRaster;

/**
 * Class for drawing an image showing the differences between two PDF pages.
 * 
 */
public class PdfDifferencePage extends PdfViewerPage {
	/**
	 * Either page may be null when it exists in only one document; draw and the getters then use
	 * the other.
	 */
	protected PdfViewerPage firstPage;
	protected PdfViewerPage secondPage;

	public PdfDifferencePage(PdfViewerPage firstPage, PdfViewerPage secondPage) {
		super(0);
		this.firstPage = firstPage;
		this.secondPage = secondPage;
	}

	@Override
	public Rectangle getWindowRectangle() {
		if (firstPage != null) {
			return firstPage.getWindowRectangle();
		} else {
			return secondPage.getWindowRectangle();
		}
	}

	@Override
	public AffineTransform getWindowToViewportTransform(Rectangle viewport) {
		if (firstPage != null) {
			return firstPage.getWindowToViewportTransform(viewport);
		} else {
			return secondPage.getWindowToViewportTransform(viewport);
		}
	}

	@Override
	public int getRotate() {
		if (firstPage != null) {
			return firstPage.getRotate();
		} else {
			return secondPage.getRotate();
		}
	}

	@Override
	public void setRotate(int rotate) {
		if (firstPage != null) {
			firstPage.setRotate(rotate);
		}
		if (secondPage != null) {
			secondPage.setRotate(rotate);
		}
	}

	@Override
	public PdfAnnotation[] getLinks() {
		// The comparison view offers no links, so callers get null instead of an array.
		return null;
	}

	/**
	 * Draws an image showing the differences between two PDF pages.
	 * 
	 * @param g2 The Graphics2D instance used for drawing.
	 * @param viewport The viewport rectangle.
	 */
	public void draw(Graphics2D g2, Rectangle viewport) {
		// The viewport corners are mapped back through the inverse of the current transform, so
		// the offscreen images are sized in user space before drawImage scales them to the
		// viewport.
		float[] masterclip = new float[4];

		// -- clip the output
		masterclip[0] = viewport.x;
		masterclip[1] = viewport.y;
		masterclip[2] = viewport.x + viewport.width;
		masterclip[3] = viewport.y + viewport.height;
		try {
			// A non-invertible transform ends drawing without output.
			AffineTransform inv = g2.getTransform().createInverse();
			inv.transform(masterclip, 0, masterclip, 0, 2);
		} catch(Exception e) {
			return;
		}
		int width = (int)(masterclip[2] - masterclip[0]);
		int height = (int)(masterclip[3] - masterclip[1]);
		// Truncation to int can leave a zero- or one-pixel image; such views are skipped.
		if ((width < 2) || (height < 2)) {
			return;
		}
		if (firstPage == null || secondPage == null) {
			// -- only 1 page available; create a red tinted image
			BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_4BYTE_ABGR);
			Graphics2D iG2 = img.createGraphics();
			Rectangle in = new Rectangle(0, 0, width, height);
			if(firstPage != null) {
				firstPage.draw(iG2, in);
			} else {
				secondPage.draw(iG2, in);
			}
			// -- tint the image red
			WritableRaster img_raster = img.getRaster();
			int[] line = new int[width * 4];
			for (int i = 0; i < height; i++) {
				img_raster.getPixels(0, i, width, 1, line);
				for (int j = 0; j < line.length; j+=4) {
					// Red becomes (r + g + b)/6 + 128, so black maps to 128 and white to 127 + 128
					// = 255. Green and blue are zeroed and alpha is kept.
					line[j] = (line[j] + line[j + 1] + line[j + 2]) / 6 + 128;
					line[j + 1] = 0;
					line[j + 2] = 0;
				}
				img_raster.setPixels(0, i, width, 1, line);
			}
			// -- draw the image to the output
			g2.drawImage(img,
					viewport.x,
					viewport.y,
					viewport.x + viewport.width,
					viewport.y + viewport.height,
					0, 0,
					img.getWidth(),
					img.getHeight(),
					null);
		} else {
			// -- render the two images, and difference them
			BufferedImage img1 = new BufferedImage(width, height, BufferedImage.TYPE_4BYTE_ABGR);
			Graphics2D iG2 = img1.createGraphics();
			BufferedImage img2 = new BufferedImage(width, height, BufferedImage.TYPE_4BYTE_ABGR);
			Graphics2D iG2t = img2.createGraphics();
			Rectangle in = new Rectangle(0, 0, width, height);
			// Both pages render into images of the same size, so row i and offset j refer to the
			// same spot in each.
			firstPage.draw(iG2, in);
			secondPage.draw(iG2t, in);
			WritableRaster img1_raster = img1.getRaster();
			WritableRaster img2_raster = img2.getRaster();
			int[] img1_line = new int[width * 4];
			int[] img2_line = new int[width * 4];
			for (int i = 0; i < height; i++) {
				img1_raster.getPixels(0, i, width, 1, img1_line);
				img2_raster.getPixels(0, i, width, 1, img2_line);
				for (int j = 0; j < img1_line.length; j+=4) {
					int r1 = img1_line[j];
					int g1 = img1_line[j + 1];
					int b1 = img1_line[j + 2];
					int r2 = img2_line[j];
					int gr2 = img2_line[j + 1];
					int b2 = img2_line[j + 2];
					// -- difference
					int difference = (Math.abs(r1 - r2) + Math.abs(g1 - gr2) + Math.abs(b1 - b2)) / 3;
					// -- difference images, with difference displayed if there are differences
					int y = (r1 + g1 + b1) / 6 + 128;
					// A gray taken from the first image is pushed toward red by the mean band
					// difference. Gray 200 against 100 gives a difference of 100 and y = 228, so
					// the pixel becomes (255, 128, 128); identical pixels stay gray with r = g = b
					// = y.
					int r = Math.min(y + difference, 255);
					int g = Math.max(y - difference, 0);
					int b = Math.max(y - difference, 0);
					// The result overwrites img2 in place, and its alpha band is left as the
					// second page drew it.
					img2_line[j] = r;
					img2_line[j + 1] = g;
					img2_line[j + 2] = b;

				}
				img2_raster.setPixels(0, i, width, 1, img2_line);
			}
			g2.drawImage(img2,
					viewport.x,
					viewport.y,
					viewport.x + viewport.width,
					viewport.y + viewport.height,
					0, 0,
					img2.getWidth(),
					img2.getHeight(),
					null);
		}
	}
}
