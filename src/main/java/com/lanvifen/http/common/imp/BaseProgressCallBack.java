/*
 * Adds an empty onProgress to the empty request callbacks, so subclasses override only what they
 * need.
 */
package com.lanvifen.http.common.imp;

import com.lanvifen.http.common.interfaces.ProgressCallBack;

/**
 * A ProgressCallBack that does nothing, for subclasses that need only some of its methods.
 */
public class BaseProgressCallBack extends BaseCallBack implements ProgressCallBack {
    @Override
    public void onProgress(float progress, long currentSize, long totalSize) {
    }
}
