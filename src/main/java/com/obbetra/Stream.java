package com.obbetra;

/**
 * A stream of PDF data that a document can be opened from.
 */
public interface Stream {
}
