/*
 * Receives the adapter index of the row a wheel settled on after a drag, fling or tap.
 */
package com.lanvifen.libwheel.listener;

/**
 * Called when a wheel comes to rest on a row after the user scrolled it.
 */
public interface OnItemSelectedListener {

    void onItemSelected(int index);
}
