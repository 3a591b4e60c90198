/*
 * Runs a fixed startup sequence in onCreate that subclasses customise by overriding empty hooks:
 * preInit, intent and extras handling, state restore, layout inflation with view setup, status bar
 * styling, and finally setupData. The immersionBar field is shared by initImmersionBar and
 * onDestroy, so the bar configured at startup is released when the activity is destroyed.
 */
package com.lanvifen.wisdom.teacher.activity.base;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.lanvifen.wisdom.teacher.utils.DeviceUtils;
import com.gyf.barlibrary.ImmersionBar;

public abstract class BaseActivity extends EkActivity {

    /**
     * Assigned only in initImmersionBar, so it stays null when immersion is skipped; onDestroy
     * checks for that.
     */
    protected ImmersionBar immersionBar;

    protected void preInit() {
    }

    /**
     * A positive id overrides getDefaultLayoutId; 0 means no custom layout.
     */
    public int getCustomLayoutId() {
        return 0;
    }

    public int getDefaultLayoutId() {
        return 0;
    }

    public void initViews() {
    }

    public void onLayoutReady() {
    }

    public void initListeners() {
    }

    /**
     * Gives a white status bar with dimmed dark icons, and fitsSystemWindows keeps content below
     * the bar. An override that does not assign immersionBar leaves onDestroy with nothing to
     * release.
     */
    protected void initImmersionBar() {
        immersionBar = ImmersionBar.with(this)
                .fitsSystemWindows(true)
                .statusBarColorInt(Color.WHITE)
                .statusBarDarkFont(true, 0.5f);
        immersionBar.init();
    }

    public void setupData() {
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after EkActivity has set activity and registered with the application, but before
        // any intent data is read.
        preInit();
        final Intent intent = getIntent();
        // handleIntent always runs, while handleExtras runs only when the intent carries extras.
        handleIntent(intent);
        final Bundle extras = intent.getExtras();
        if (extras != null) {
            handleExtras(extras);
        }

        // savedInstanceState is non-null only when the activity is recreated.
        if (savedInstanceState != null) {
            restoreState(savedInstanceState);
        }

        int layoutId;
        // A positive getCustomLayoutId wins over the default. If neither is positive, no view is
        // inflated, but immersion and setupData still run.
        if (getCustomLayoutId() > 0) {
            layoutId = getCustomLayoutId();
        } else {
            layoutId = getDefaultLayoutId();
        }
        // The view hooks run only after setContentView, so they can look up views, and always in
        // the order layout ready, views, listeners.
        if (layoutId > 0) {
            setContentView(layoutId);
            onLayoutReady();
            initViews();
            initListeners();
        }
        if (shouldUseImmersion()) {
            initImmersionBar();
        }
        setupData();
    }

    protected boolean isImmersionEnabled() {
        return true;
    }

    // Immersive status bar only above API 19
    private boolean shouldUseImmersion() {
        // isImmersionEnabled is checked first; with the strict comparison, an API 19 device gets
        // no immersion.
        return isImmersionEnabled() && DeviceUtils.getSdkVersion() > 19;
    }

    public void restoreState(Bundle savedInstanceState) {

    }

    protected void handleIntent(Intent intent) {

    }

    protected void handleExtras(Bundle extras) {

    }

    @Override
    protected void onDestroy() {
        // super.onDestroy runs first, which unregisters the activity from the application before
        // the bar is released.
        super.onDestroy();
        if (immersionBar != null) {
            immersionBar.destroy();
        }
    }
}
