/*
 * Shows the exercise list for a lesson with four menu buttons and passes the user's choices to the
 * host activity through ExerMenuListener, which onAttach requires the host to implement. The list,
 * selected index, lesson flag, network-control flag and class id arrive as arguments and are saved
 * and restored under the same keys. The network button opens a dialog; a change there updates the
 * button at once and then posts the new state to the server, and onFailure2 flips the state back
 * if that request fails. updateExercises lets the host swap the list and selection later.
 */
package com.lanvifen.wisdom.teacher.fragment.lesson;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.lanvifen.wisdom.teacher.R;
import com.lanvifen.wisdom.teacher.activity.base.NetWorkAct;
import com.lanvifen.wisdom.teacher.adapter.WisdomExercisesAdapter;
import com.lanvifen.wisdom.teacher.analytics.ZhugeTracker;
import com.lanvifen.wisdom.teacher.entity.WisdomExerciseEntity;
import com.lanvifen.wisdom.teacher.fragment.base.BaseFragment;
import com.lanvifen.wisdom.teacher.helper.AccountChecker;
import com.lanvifen.wisdom.teacher.listener.OnViewClickListener;
import com.lanvifen.wisdom.teacher.utils.ToastUtils;
import com.lanvifen.wisdom.teacher.view.DividerItemDecoration;
import com.lanvifen.wisdom.teacher.view.dialog.NetworkControlDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * <p/>
 * 功能描述:上课页面，习题列表
 */
public class ExerMenuFragment extends BaseFragment implements View.OnClickListener, NetWorkAct.ResultListener {

    private TextView responderText, selectionText, networkText, demoText;

    /*********
     * 业务数据
     *****************************************************************************************/
    private boolean networkControl = true, lessonStatus;
    /**
     * Kept in step with taps so the saved state holds the latest selection.
     */
    private int currentPosition;
    private String classId;
    private ArrayList<WisdomExerciseEntity> exerList;
    private WisdomExercisesAdapter exerAdapter;
    private ExerMenuListener menuListener;

    /**
     * 请求管控外网
     */
    private void requestNetworkControl() {
        Map<String, String> params = new HashMap<>();
        params.put("classid", classId);
        // Sends status 0 when control is on and 1 when off; after switching on, networkControl is
        // true and "0" is sent. Request code 2017 lets onFailure2 recognise this reply.
        params.put("status", String.valueOf(networkControl ? 0 : 1));
        activity.requestJson("https://mapi.example/wise/index/ajteachercontrol", params, tag, 2017, ExerMenuFragment.this, true);
    }

    /**
     * 显示网络管控弹框
     */
    private void showNetworkDialog() {
        // A new dialog is built on each click, seeded with the current flags.
        NetworkControlDialog.Builder builder = new NetworkControlDialog.Builder(activity);
        builder.setChecked(networkControl);
        builder.setInClass(lessonStatus);
        builder.setListener(new NetworkControlDialog.ControlChangeListener() {

            @Override
            public void onControlChanged(boolean isChecked) {
                // 埋点
                ZhugeTracker.trackPropertyWithType("【切换网站管控】-点击-网站管控", "管控状态", isChecked ? "开启" : "关闭", true);

                // Local state changes before the request so the request carries the new value;
                // onFailure2 undoes it if the server rejects the request.
                updateNetworkState(isChecked);
                requestNetworkControl();
            }

        });

        builder.build().show();
    }

    @Override
    protected void initArguments(Bundle arguments) {
        super.initArguments(arguments);
        // Keys match those written by newInstance.
        exerList = (ArrayList<WisdomExerciseEntity>) arguments.getSerializable("exerList");
        currentPosition = arguments.getInt("currPosition");
        lessonStatus = arguments.getBoolean("lessonStatus");
        networkControl = arguments.getBoolean("networkControl");
        classId = arguments.getString("classId");
    }

    @Override
    public void restoreState(Bundle savedInstanceState) {
        super.restoreState(savedInstanceState);
        // Keys match those written by onSaveInstanceState.
        exerList = (ArrayList<WisdomExerciseEntity>) savedInstanceState.getSerializable("exerList");
        currentPosition = savedInstanceState.getInt("currPosition");
        lessonStatus = savedInstanceState.getBoolean("lessonStatus");
        networkControl = savedInstanceState.getBoolean("networkControl");
        classId = savedInstanceState.getString("classId");
    }

    @Override
    public void initListener() {
        super.initListener();
        responderText.setOnClickListener(this);
        selectionText.setOnClickListener(this);
        networkText.setOnClickListener(this);
        demoText.setOnClickListener(this);
        // exerAdapter is created in initData, so initData must have run before this.
        exerAdapter.setOnItemClickListener(new OnViewClickListener() {

            @Override
            public void onViewClick(View view, int position) {
                // Stores the position before notifying the host so the saved state matches the
                // selection.
                currentPosition = position;
                if (null != menuListener) {
                    menuListener.onExerSelected(position);
                }
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails fast with a RuntimeException when the host does not implement the listener.
        if (context instanceof ExerMenuListener) {
            menuListener = (ExerMenuListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnExerMenuFragmentListener");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The three buttons share one path, and the host tells them apart by view id.
            case R.id.tv_responder:
            case R.id.tv_selection:
            case R.id.tv_demo:
                if (null != menuListener) {
                    menuListener.onMenuClick(v.getId());
                }
                break;
            case R.id.tv_network:
                MobclickAgent.onEvent(activity, "wis_2_09");

                showNetworkDialog();
                break;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the host reference; the null checks in the click handlers cover taps after detach.
        menuListener = null;
    }

    public static ExerMenuFragment newInstance(ArrayList<WisdomExerciseEntity> list, int selected, boolean lesson, boolean network, String classId) {
        ExerMenuFragment exerFragment = new ExerMenuFragment();
        Bundle arguments = new Bundle();
        arguments.putSerializable("exerList", list);
        arguments.putInt("currPosition", selected);
        arguments.putBoolean("lessonStatus", lesson);
        arguments.putBoolean("networkControl", network);
        arguments.putString("classId", classId);
        exerFragment.setArguments(arguments);
        return exerFragment;
    }

    /**
     * 更新网络管控
     */
    private void updateNetworkState(boolean networkControl) {
        this.networkControl = networkControl;
        networkText.setSelected(networkControl);
    }

    /**
     * networkControl is left unchanged; only lesson state, selection and the list are updated.
     */
    public void updateExercises(ArrayList<WisdomExerciseEntity> list, int selected, boolean lesson) {
        this.exerList = list;
        this.lessonStatus = lesson;
        this.currentPosition = selected;
        exerAdapter.setExercises(list);
        exerAdapter.setSelectedPosition(selected);
    }

    /**
     * Nothing to do, since the local state was already changed before the request.
     */
    @Override
    public void onSuccess2(String result, int requestCode) {

    }

    @Override
    public void onFailure2(int code, String msg, int requestCode) {
        if (requestCode == 2017) { // 管控申请失败
            ToastUtils.showToast(msg);

            // Reverts the earlier change; if the user switched control on (true) and the request
            // fails, the state returns to false.
            updateNetworkState(!networkControl);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_exer;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves under the keys restoreState reads.
        outState.putSerializable("exerList", exerList);
        outState.putInt("currPosition", currentPosition);
        outState.putBoolean("lessonStatus", lessonStatus);
        outState.putBoolean("networkControl", networkControl);
        outState.putString("classId", classId);
    }

    @Override
    public void initData() {
        super.initData();
        responderText = findView(R.id.tv_responder);
        selectionText = findView(R.id.tv_selection);
        networkText = findView(R.id.tv_network);
        demoText = findView(R.id.tv_demo);

        RecyclerView recyclerView = findView(R.id.rv_exer);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));
        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(new DividerItemDecoration(activity,
                1, R.drawable.recycler_divider_f1, R.dimen.dp_40));
        exerAdapter = new WisdomExercisesAdapter(activity, 0);
        recyclerView.setAdapter(exerAdapter);
    }

    @Override
    public void initEvents() {
        super.initEvents();
        // Applies the list and selection from the arguments or the restored state.
        exerAdapter.setExercises(exerList);
        exerAdapter.setSelectedPosition(currentPosition);

        networkText.setSelected(networkControl);

        // Hides the network button when the account check fails; INVISIBLE keeps its space in the
        // layout.
        if (!AccountChecker.check(activity)) {
            networkText.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Implemented by the host activity: index is the tapped adapter position and menuId is the
     * clicked button's view id.
     */
    public interface ExerMenuListener {

        void onExerSelected(int index);

        void onMenuClick(int menuId);

    }
}
