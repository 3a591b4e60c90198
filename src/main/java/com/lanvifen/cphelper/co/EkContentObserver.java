/*
 * Wraps one lazily created ContentObserver: subclasses supply the self Uri and, optionally, other
 * Uris and a projection, and registerContentObserver attaches the observer to all of them. On each
 * change the ObserverListener's onChange decides whether to go on. If it does, the changed Uri is
 * queried and each column of the first row is passed to onLoop as a string. If the query returns
 * no cursor, onInvalid is called instead.
 */
package com.lanvifen.cphelper.co;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.lanvifen.cphelper.interfaces.COHelper;
import com.lanvifen.cphelper.interfaces.ObserverListener;

/**
 * <li> 说明: 自定义ContentObserver</li>
 *
 * @see ContentObserver
 */
public abstract class EkContentObserver implements COHelper {

    public static final String TAG = "EkContentObserver";
    private Context context;
    private ContentObserver observer;
    private ContentResolver resolver;
    private ObserverListener listener;

    /**
     * Set only after the self Uri and other Uris are registered, and cleared on unregister, so
     * repeated register calls register only once.
     */
    private boolean isRegister = false;

    public EkContentObserver(Context context) {
        this.context = context;
        if (context == null) {
            throw new NullPointerException("context must not be null");
        }
    }

    private void checkSelfUri() {
        if (getSelfUri() == null) {
            throw new NullPointerException("getSelfUri() must not be null");
        }
    }

    /**
     * Lazily fills resolver and observer and keeps them. Both registerContentObserver and
     * notifyChange call this first, so the constructor needs no setup beyond the context.
     */
    private void checkedResolverAndObserver() {
        if (resolver == null) {
            resolver = getContext().getContentResolver();
        }
        if (observer == null) {
            createDefaultObserver();
        }
    }

    private void createDefaultObserver() {
        if (observer == null) {
            observer = new DefaultContentObserver() {
                @Override
                public void onChange(boolean selfChange, Uri uri) {
                    super.onChange(selfChange, uri);
                    // listener is read on every change, so a listener set after registration still
                    // takes effect. With no listener, a change is ignored.
                    if (listener != null) {
                        if (!listener.onChange(selfChange, uri)){
                            return;
                        }
                        // Queries the Uri that actually changed, which may be one of the other
                        // Uris rather than the self Uri. With the default null projection,
                        // EkContentProvider falls back to all of getKeys.
                        Cursor cursor = resolver.query(uri, getQuery(), null, null, null);
                        if (cursor == null) {
                            listener.onInvalid(uri);
                            Log.e(TAG, "invalid of" + uri);
                            return;
                        }
                        String[] columns = cursor.getColumnNames();
                        String value;
                        try {
                            // Only the first row is read, so an empty cursor produces no onLoop
                            // calls. Every value is fetched with getString, whatever its stored
                            // type.
                            if (cursor.moveToFirst()) {
                                for (String column : columns) {
                                    int columnIndex = cursor.getColumnIndex(column);
                                    value = cursor.getString(columnIndex);
                                    listener.onLoop(selfChange, uri, column, value);
                                }
                            }
                        } finally {
                            // Closed in finally so that an exception thrown from onLoop does not
                            // leave the cursor open.
                            cursor.close();
                        }
                    }
                }
            };
        }
    }

    private void registerOtherUris() {
        String arr[];
        if ((arr = getOtherUris()) != null && arr.length > 0) {
            for (String uri : arr) {
                // Each string is parsed into a Uri and registered with notifyForDescendants false,
                // using the same observer as the self Uri.
                resolver.registerContentObserver(Uri.parse(uri), false, observer);
            }
        }
    }

    private void registerSelfUri() {
        resolver.registerContentObserver(getSelfUri(), false, observer);
    }

    /**
     * @see COHelper#notifyChange()
     */
    @Override
    public void notifyChange() {
        checkSelfUri();
        checkedResolverAndObserver();
        // Calls this observer directly with selfChange true instead of going through the resolver.
        // Only this instance's observer fires, and it fires even when not registered.
        observer.dispatchChange(true, getSelfUri());
    }

    /**
     * @see COHelper#registerContentObserver()
     */
    @Override
    public void registerContentObserver() {
        checkSelfUri();
        checkedResolverAndObserver();
        if (!isRegister) {
            registerSelfUri();
            registerOtherUris();
            isRegister = true;
        }
    }

    /**
     * @see COHelper#unregisterContentObserver()
     */
    @Override
    public void unregisterContentObserver() {
        // One unregisterContentObserver call detaches the observer from every Uri it was
        // registered for.
        if (resolver != null && observer != null && isRegister) {
            resolver.unregisterContentObserver(observer);
            isRegister = false;
        }
    }

    @Override
    public Context getContext() {
        return context;
    }

    /**
     * @see COHelper#getOtherUris ()
     */
    @Override
    public String[] getOtherUris() {
        return null;
    }

    /**
     * @see COHelper#getQuery ()
     */
    @Override
    public String[] getQuery() {
        return null;
    }

    /**
     * 自定义注册监听器
     */
    public void setDataChangeListener(ObserverListener listener) {
        this.listener = listener;
    }

}
