/*
 * Leaves onLoop and onInvalid empty, so a listener only needs to implement onChange, whose return
 * value still decides whether the query runs.
 */
package com.lanvifen.cphelper.interfaces;

import android.net.Uri;

/**
 * <li> 说明: 简单的监听者，提供onLoop和onInvalid的空实现</li>
 */
@SuppressWarnings("EmptyMethod")
public abstract class SimpleObserverListener implements ObserverListener {
    @Override
    public void onLoop(boolean selfChange, Uri uri, String column, String value) {

    }

    @Override
    public void onInvalid(Uri uri) {

    }
}
