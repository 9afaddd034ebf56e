/*
 * Wraps a native page handle. The page's queries forward to private native methods along with the
 * handle, and getRotate also adds the rotation stored by setRotate.
 */
package com.obbetra.pdfviewer;

public class PdfPage {
	private long _handle;
	public native boolean isEvaluation();
	public boolean hasTransparency() { return hasTransparency(_handle); }
	public float[] getCropBox() { return getCropBox(_handle); }
	/**
	 * The sum is wrapped into 0..359, e.g. rotate 90 plus native 270 gives 0, and -90 plus 0 gives
	 * 270.
	 */
	public int getRotate() { int v = rotate+getRotate(_handle); while (v>=360) v -= 360; while (v<0) v += 360; return v; }
	public void setRotate(int r) { rotate = r; } 
	public void reset() { reset(_handle); }
	public PdfOperator getOperator() { return getOperator(_handle); }
	public PdfAnnotation[] getLinks() { return getLinks(_handle); }
    protected int rotate; 
    protected void finalize() throws Throwable { destroyObject(); }
	public PdfPage(long handle) { _handle = handle; rotate = 0; }
	/**
	 * Zeroing the handle makes later calls, including the one from finalize, skip the native
	 * release.
	 */
	public void destroyObject() { if (_handle!=0) { destroyObject(_handle); _handle = 0; } }
	private native void destroyObject(long handle);
	private native boolean hasTransparency(long handle);
	private native float[] getCropBox(long handle);
	private native int getRotate(long handle);
	private native void reset(long handle);
	private native PdfOperator getOperator(long handle);
    private native PdfAnnotation[] getLinks(long handle);
}
