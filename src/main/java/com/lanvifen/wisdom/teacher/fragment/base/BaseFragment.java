/*
 * Builds each fragment's view by inflating a layout and then running a fixed series of setup hooks
 * that subclasses override. The view is inflated once and kept in a field. On later view creation,
 * that same view is detached from its old parent and returned, and the hooks are not run again.
 * findView looks up children of this cached view, and setTitleBar applies the immersive title-bar
 * padding.
 */
package com.lanvifen.wisdom.teacher.fragment.base;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanvifen.wisdom.teacher.utils.DeviceUtils;
import com.gyf.barlibrary.ImmersionBar;

public class BaseFragment extends EkFragment {
    /**
     * Outlives onDestroyView, so the inflated hierarchy and any state held in its views survive a
     * trip through the back stack; null only before the first inflation.
     */
    private View rootView;

    /**
     * Returns null until onCreateView has inflated the root, so calls made before that point get
     * no view.
     */
    protected <T extends View> T findView(int viewId) {
        if (rootView == null) return null;
        return rootView.findViewById(viewId);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Reuse path: removing the cached view from its previous parent lets the new container add
        // it without an already-has-a-parent error; arguments, saved state and init hooks are
        // skipped here.
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
            return rootView;
        }
        Bundle bundle = getArguments();
        if (bundle != null) {
            initArguments(bundle);
        }
        if (savedInstanceState != null) {
            restoreState(savedInstanceState);
        }
        // A positive custom id wins; for example, custom 0 with a default layout id falls through
        // to getLayoutId, and both 0 reach the exception below.
        int layoutId = 0;
        if (getCustomLayoutId() > 0) {
            layoutId = getCustomLayoutId();
        } else {
            layoutId = getLayoutId();
        }
        if (layoutId <= 0) {
            throw new IllegalArgumentException("加载页面布局异常");
        }
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        rootView = inflater.inflate(layoutId, container, false);
        // Views are found first so initData can fill them and initListener can bind to them;
        // events are registered last.
        initView();
        initData();
        initListener();
        initEvents();
        return rootView;
    }

    /**
     * 设置大于Android 4.4的沉浸式parameter
     */
    protected void setTitleBar(Activity activity, View titleView) {
        // Strictly greater than KITKAT, so the call runs only from API 20 upward and only with a
        // non-null title view.
        if (DeviceUtils.getSdkVersion() > Build.VERSION_CODES.KITKAT && titleView != null) {
            ImmersionBar.setTitleBar(activity, titleView);
        }
    }

    /**
     * 提供接口用于加载获取默认的布局Layout; 如果不能满足需求 可重写 getCustomLayoutId返回自定义
     *
     * @return Layout ID
     */
    public int getLayoutId() {
        return 0;
    }

    /**
     * 用于没有使用默认布局来实现页面时; 可通过重写本方法返回自定义布局
     *
     * @return Custom Layout ID
     */
    public int getCustomLayoutId() {
        return 0;
    }

    protected void initArguments(Bundle bundle) {
    }

    public void restoreState(Bundle savedInstanceState) {
    }

    /**
     * 用于完成所有view的初始化；
     */
    public void initView() {
    }

    /**
     * 用于实现view上监听事件
     */
    public void initListener() {
    }

    /**
     * 用于页面初始加载数据
     */
    public void initData() {
    }

    /**
     * 用于完成 {@link BroadcastReceiver}等一些事件注册
     */
    public void initEvents() {
    }


}
