/*
 * Base for all activities here. It hooks lifecycle and touch events into Bugtags, Umeng
 * MobclickAgent session and page tracking, and the application's activity registry, and logs each
 * lifecycle step at verbose level. The tag field serves as both the log tag and the page name
 * reported to MobclickAgent. The hasFragment field decides whether page timing is reported here.
 */
package com.lanvifen.wisdom.teacher.activity.base;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.MotionEvent;

import com.bugtags.library.Bugtags;
import com.lanvifen.wisdom.teacher.MyApplication;
import com.lanvifen.wisdom.teacher.utils.LogUtils;
import com.umeng.analytics.MobclickAgent;

import me.yokeyword.fragmentation.SupportActivity;

public abstract class EkActivity extends SupportActivity {

    /**
     * Simple class name, so two activities with the same simple name in different packages log and
     * report under one page name.
     */
    protected final String tag = this.getClass().getSimpleName();
    /**
     * Same object as this; it is null until onCreate runs.
     */
    protected Activity activity;
    /**
     * Nothing in this class sets it; when true, onResume and onPause skip MobclickAgent page start
     * and end.
     */
    protected boolean hasFragment;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every touch is passed to Bugtags first; the super result is returned unchanged, so
        // dispatch behaviour is unaffected.
        Bugtags.onDispatchTouchEvent(this, ev);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtils.logVerbose(tag, "====>onCreate");
        activity = this;
        // Paired with removeActivity in onDestroy, so the registry holds only activities between
        // creation and destruction.
        MyApplication.getInstance().addActivity(this);
    }

    @Override
    protected void onDestroy() {
        // Removed before super.onDestroy, so the registry drops the activity before the framework
        // tears it down.
        MyApplication.getInstance().removeActivity(this);
        super.onDestroy();
        LogUtils.logVerbose(tag, "====>onDestroy");
    }

    @Override
    protected void onPause() {
        super.onPause();
        Bugtags.onPause(this);
        // Mirrors the same condition in onResume; if hasFragment changes between resume and pause,
        // page start and end become unbalanced.
        if (!hasFragment) {
            MobclickAgent.onPageEnd(tag);
        }
        // Session pause is reported regardless of hasFragment, matching the unconditional onResume
        // call.
        MobclickAgent.onPause(this);
        LogUtils.logVerbose(tag, "onPause ====> hasFragment = " + hasFragment);

    }

    @Override
    protected void onRestart() {
        super.onRestart();
        LogUtils.logVerbose(tag, "====>onRestart");
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        LogUtils.logVerbose(tag, "====>onRestoreInstanceState");
    }

    @Override
    protected void onResume() {
        super.onResume();
        Bugtags.onResume(this);
        if (!hasFragment) {
            MobclickAgent.onPageStart(tag);
        }
        MobclickAgent.onResume(this);
        LogUtils.logVerbose(tag, "onResume ====> hasFragment = " + hasFragment);

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        LogUtils.logVerbose(tag, "====>onSaveInstanceState");
    }

    @Override
    protected void onStart() {
        super.onStart();
        LogUtils.logVerbose(tag, "====>onStart");
    }

    @Override
    protected void onStop() {
        super.onStop();
        LogUtils.logVerbose(tag, "====>onStop");
    }
}
