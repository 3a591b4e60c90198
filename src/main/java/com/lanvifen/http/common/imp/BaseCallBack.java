/*
 * Gives every request callback an empty body, so a subclass overrides only the ones it needs and
 * the rest are ignored.
 */
package com.lanvifen.http.common.imp;

import com.lanvifen.http.common.interfaces.CallBack;

/**
 * A CallBack that does nothing, for subclasses that need only some of its methods.
 */
public class BaseCallBack implements CallBack {
    @Override
    public void onStart() {
    }

    @Override
    public void onCacheSuccess(String result) {
    }

    @Override
    public void onSuccess(String result) {
    }

    @Override
    public void onError(int status, Throwable throwable) {
    }

    @Override
    public void onFinish() {
    }
}
