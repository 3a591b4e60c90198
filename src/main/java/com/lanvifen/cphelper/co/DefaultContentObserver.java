/*
 * Adds a no-argument constructor to ContentObserver that passes a null Handler. EkContentObserver
 * builds its observer this way.
 */
package com.lanvifen.cphelper.co;

import android.database.ContentObserver;
import android.os.Handler;

/**
 * 默认的Observer
 *
 * @see android.database.ContentObserver
 */
public abstract class DefaultContentObserver extends ContentObserver {

    public DefaultContentObserver() {
        this(null);
    }

    public DefaultContentObserver(Handler handler) {
        super(handler);
    }

}
