/*
 * Logs every lifecycle and visibility callback at verbose level, prefixed with the concrete
 * subclass's simple name, after delegating to the SupportFragment implementation. onResume and
 * onPause also report page start and end to Umeng analytics under that same name, which bounds one
 * page view per resume-pause span. onAttach keeps the host in a field when it is a NetWorkAct, so
 * subclasses can call host-activity methods without casting. isFragmentAlive lets asynchronous
 * callbacks check that the host is still usable before touching it.
 */
package com.lanvifen.wisdom.teacher.fragment.base;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanvifen.wisdom.teacher.activity.base.NetWorkAct;
import com.lanvifen.wisdom.teacher.utils.LogUtils;
import com.umeng.analytics.MobclickAgent;

import me.yokeyword.fragmentation.SupportFragment;

public abstract class EkFragment extends SupportFragment {

    /**
     * Set only when the host is a NetWorkAct, otherwise left null; onDetach does not reset it, so
     * it still refers to the old host after detaching.
     */
    protected NetWorkAct activity;
    /**
     * Taken from the runtime class, so each subclass logs and reports analytics under its own name
     * rather than this base name.
     */
    protected final String tag = this.getClass().getSimpleName();

    @Override
    public void onSupportInvisible() {
        super.onSupportInvisible();
        LogUtils.logVerbose(tag, "=====>onSupportInvisible");
    }

    @Override
    public void onSupportVisible() {
        super.onSupportVisible();
        LogUtils.logVerbose(tag, "=====>onSupportVisible");
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        LogUtils.logVerbose(tag, "=====>onActivityCreated");
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // instanceof also filters a null context, leaving the field unchanged.
        if (context instanceof NetWorkAct) {
            activity = (NetWorkAct) context;
        }
        LogUtils.logVerbose(tag, "=====>onAttach");
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtils.logVerbose(tag, "=====>onCreate");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        LogUtils.logVerbose(tag, "=====>onCreateView");
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtils.logVerbose(tag, "====>onDestroy");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LogUtils.logVerbose(tag, "=====>onDestroyView");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        LogUtils.logVerbose(tag, "=====>onDetach");
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        LogUtils.logVerbose(tag, "onHiddenChanged=====>" + hidden);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Ends the page opened in onResume; both calls use the same tag so the analytics start and
        // end events pair up.
        MobclickAgent.onPageEnd(tag);
        LogUtils.logVerbose(tag, "=====>onPause");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Started after super.onResume so the page is counted only once the fragment has resumed;
        // must be matched by onPageEnd in onPause.
        MobclickAgent.onPageStart(tag);
        LogUtils.logVerbose(tag, "=====>onResume");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        LogUtils.logVerbose(tag, "=====>onSaveInstanceState");
    }

    @Override
    public void onStart() {
        super.onStart();
        LogUtils.logVerbose(tag, "=====>onStart");
    }

    @Override
    public void onStop() {
        super.onStop();
        LogUtils.logVerbose(tag, "=====>onStop");
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        LogUtils.logVerbose(tag, "=====>onViewCreated");
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        LogUtils.logVerbose(tag, "=====>onViewStateRestored");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        LogUtils.logVerbose(tag, "setUserVisibleHint=====>" + isVisibleToUser);
    }

    /**
     * True while attached to a host that is not finishing, e.g. for results that arrive late.
     */
    protected boolean isFragmentAlive() {
        // Short-circuit order matters: getActivity is only dereferenced after isAdded is true,
        // since it returns null for a fragment that is not attached.
        return isAdded() && !isRemoving() && !getActivity().isFinishing();
    }
}
