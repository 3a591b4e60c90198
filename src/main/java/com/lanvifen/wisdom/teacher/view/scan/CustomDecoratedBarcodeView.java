/*
 * Barcode scanner view that behaves like DecoratedBarcodeView except for hardware keys: volume
 * keys are left unconsumed, and camera and focus keys are swallowed.
 */
package com.lanvifen.wisdom.teacher.view.scan;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;

import com.journeyapps.barcodescanner.DecoratedBarcodeView;

/**
 * 说明：自定义视频扫描布局
 */
public class CustomDecoratedBarcodeView extends DecoratedBarcodeView {
    public CustomDecoratedBarcodeView(Context context) {
        super(context);
    }

    public CustomDecoratedBarcodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomDecoratedBarcodeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    /**
     * Returning false without calling the superclass keeps volume presses away from the parent's
     * key handling and reports them as unhandled. Camera and focus keys return true so nothing
     * else acts on them, and every other key goes to the parent unchanged.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                // Volume up is not handled here
                return false;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                // Volume down is not handled here
                return false;
            case KeyEvent.KEYCODE_CAMERA:
            case KeyEvent.KEYCODE_FOCUS:
                // Swallow camera and focus keys (consume event)
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }
}
