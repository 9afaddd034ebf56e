package com.obbetra;

/**
 * The base class of classes backed by a native library.
 */
public class NativeLibrary {
}
