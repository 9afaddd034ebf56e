package com.obbetra.pdfviewer;

import java.awt.geom.AffineTransform;

/**
 * The PdfTransformOperator concatenates a matrix to the current transformation
 */
class PdfTransformOperator extends PdfOperator {
    /**
     * Transform matrix
     */
    protected AffineTransform transform;
    
    /**
     * Create new PdfTransformOperator
     * @param m00 first element of transform matrix
     * @param m10 second element of transform matrix
     * @param m01 third element of transform matrix
     * @param m11 forth element of transform matrix
     * @param m02 fifth element of transform matrix
     * @param m12 sixth element of transform matrix
     */
    PdfTransformOperator(
        float m00,
        float m10,
        float m01,
        float m11,
        float m02,
        float m12
    ) {
        // Arguments follow AffineTransform order m00,m10,m01,m11,m02,m12. For example,
        // (2,0,0,2,0,0) doubles sizes.
        transform = new AffineTransform(m00,m10,m01,m11,m02,m12);
    }

    /**
     * Draw transform
     */
    public void draw(PdfGraphicsState gs) {
        // The matrix is concatenated, not set, so its effect is cumulative until the caller
        // restores the transform.
        gs.g2.transform(transform);
    }
    
}
