/*
 * Shows a class roster grouped under section headers, lets the teacher search it and award flags
 * to a student, and shows how many students are offline. The roster from the arguments is saved to
 * StudentRepository and also turned into a list with header rows, which is what the adapter shows.
 * A rating tap takes the student from either the search results or the headed list and sends an
 * award request. AwardRequestCallback then adds the flags to that student, redraws the row, shows
 * an award popup that plays a sound when it ends, and saves the student back to the repository.
 * Whether the search box holds text decides which list a tapped position refers to.
 */
package com.lanvifen.wisdom.teacher.fragment.lesson;

import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanvifen.wisdom.teacher.R;
import com.lanvifen.wisdom.teacher.activity.base.NetWorkAct;
import com.lanvifen.wisdom.teacher.adapter.WisFlagStudentAdapter;
import com.lanvifen.wisdom.teacher.analytics.ZhugeTracker;
import com.lanvifen.wisdom.teacher.data.repository.StudentRepository;
import com.lanvifen.wisdom.teacher.fragment.base.BaseFragment;
import com.lanvifen.wisdom.teacher.greendao.entity.StudentEntity;
import com.lanvifen.wisdom.teacher.utils.LogUtils;
import com.lanvifen.wisdom.teacher.utils.StringUtils;
import com.lanvifen.wisdom.teacher.utils.SoundPlayer;
import com.lanvifen.wisdom.teacher.utils.ToastUtils;
import com.lanvifen.wisdom.teacher.view.dialog.OfflineStudentDialog;
import com.lanvifen.wisdom.teacher.view.popup.FlagAwardPopup;
import com.oushangfeng.pinnedsectionitemdecoration.PinnedHeaderItemDecoration;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

/**
 * Clicks on the offline text, the clear icon and the cancel button all go through onClick.
 */
public class FlagFragment extends BaseFragment implements View.OnClickListener {

    private FlagAwardPopup awardPopup;
    private TextView offlineText, cancelButton;
    private AppBarLayout appBarLayout;
    private EditText searchEdit;
    private ImageView clearButton;
    private RecyclerView recyclerView;
    private OfflineStudentDialog offlineDialog; //展示学生名单列表
    private List<StudentEntity> students; //初始化学生数据
    /**
     * Built once and reused by every award request; only stuids and flag change between calls.
     */
    private HashMap<String, String> awardParams;
    private List<StudentEntity> searchResults; //搜索缓存 加快反应速度
    private WisFlagStudentAdapter adapter;
    /**
     * Created on the first award tap and released in onDestroy; the award popup's end listener
     * plays the award sound through it.
     */
    private SoundPlayer soundPlayer;
    private String classBag, classId; //班群号 班级id 用来发送打赏请求
    private int offlineCount; //未在线的人数

    @Override
    protected void initArguments(Bundle args) {
        super.initArguments(args);
        // Defaults to 0, which makes refreshOfflineView show everyone as online and disable the
        // offline text.
        offlineCount = args.getInt("extra_offline", 0);
        // Header rows are added here, so adapter positions in the full list index straight into
        // students. An empty or missing list leaves students null.
        // The roster is stored as well: the search and the offline dialog read it from there.
        StudentRepository.getInstance().saveStudents((ArrayList<StudentEntity>) args.getSerializable("extra_stu_list"));
        students = insertSectionHeaders((ArrayList<StudentEntity>) args.getSerializable("extra_stu_list"));
        classBag = args.getString("classBag");
        classId = args.getString("classId");
    }

    @Override
    public void onSupportInvisible() {
        super.onSupportInvisible();
        LogUtils.logDebug(tag, "===>onSupportInvisible");
        // Hides the keyboard whenever the page stops being visible, so it does not stay open over
        // whatever replaces it.
        StringUtils.hideKeyboard(activity, searchEdit);
    }

    @Override
    public void initListener() {
        super.initListener();
        offlineText.setOnClickListener(this);
        clearButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int offset) {
                // Once the app bar has moved more than 100 pixels from its resting position, the
                // keyboard is hidden, so scrolling the header away ends typing.
                if (Math.abs(offset) > 100) {
                    StringUtils.hideKeyboard(activity, searchEdit);
                }
            }
        });

        searchEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Gaining focus enters search mode: the box is resized, the cancel button appears
                // and the offline text is hidden; the tv_cancel case in onClick undoes each of
                // these steps.
                if (hasFocus) {
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) searchEdit.getLayoutParams();
                    layoutParams.width = getResources().getDimensionPixelSize(R.dimen.dp_293);

                    cancelButton.setVisibility(View.VISIBLE);
                    offlineText.setVisibility(View.GONE);
                } else {
                    // Losing focus only hides the cancel button; the offline text and the box
                    // width stay as they are until cancel is pressed.
                    searchEdit.clearFocus();
                    cancelButton.setVisibility(View.GONE);
                }
            }
        });

        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                String cs = String.valueOf(s);
                // An empty query gives the adapter the full headed list again, so the section
                // headers come back.
                if (StringUtils.isEmpty(cs)) {
                    clearButton.setVisibility(View.INVISIBLE);
                    adapter.setData(students);
                    LogUtils.logDebug(tag, "onTextChanged===>reset dataList=" + (students == null ? 0 : students.size()));
                } else {
                    MobclickAgent.onEvent(activity, "wis_2_11");

                    clearButton.setVisibility(View.VISIBLE);
                    // Matches come from the repository's saved roster rather than the headed list,
                    // so the search results contain no header rows.
                    List<StudentEntity> matches = StudentRepository.getInstance().searchStudents(cs);
                    // With no match, the adapter gets the empty result, which lets its empty view
                    // show.
                    if (StringUtils.isEmpty(matches)) {
                        adapter.setData(matches);
                        return;
                    }

                    // Passing the matches through a HashSet drops entries that are equal by
                    // equals; the order shown then follows the set's iteration order, not the
                    // repository's.
                    HashSet<StudentEntity> set = new HashSet<>(matches);
                    searchResults = new ArrayList<>(set); //set去重
                    adapter.setData(searchResults);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        adapter.setRatingListener(new WisFlagStudentAdapter.FlagRatingListener() {
            @Override
            public void onRate(int position, final int flags) {
                LogUtils.logDebug(tag, "onAwardClick===> position=" + position + " flags=" + flags);

                ZhugeTracker.trackRewardEvent("学生名单", false);

                StudentEntity entity;
                // Text in the search box means the adapter is showing searchResults, so the
                // position indexes that list; otherwise it indexes students, where positions count
                // the header rows too. Positions outside the chosen list are ignored.
                if (StringUtils.isNotEmpty(searchEdit.getText().toString())) {
                    if (StringUtils.isNotEmpty(searchResults) && position >= 0 && position < searchResults.size()) {
                        entity = searchResults.get(position);
                        LogUtils.logDebug(tag, "onAwardClick===> entites=" + searchResults.size() + "username" + entity.getUsername());
                        HashMap<String, String> params = buildAwardParams(String.valueOf(entity.getUid()), flags);
                        // The callback keeps this position and this list for the reply. The sound
                        // player is prepared with each request because the popup shown after a
                        // successful award plays through it.
                        activity.requestJson("https://mapi.example/wise/index/ajflag", params, tag, 2016, new AwardRequestCallback(position, flags, searchResults), true);
                        initSoundPlayer();
                    }
                } else if (StringUtils.isNotEmpty(students) && position >= 0 && position < students.size()) {
                    LogUtils.logDebug(tag, "onAwardClick===> datalist=" + students.size());
                    entity = students.get(position);
                    HashMap<String, String> params = buildAwardParams(String.valueOf(entity.getUid()), flags);
                    activity.requestJson("https://mapi.example/wise/index/ajflag", params, tag, 2016, new AwardRequestCallback(position, flags, students), true);
                    initSoundPlayer();
                }
            }
        });

    }

    private void initSoundPlayer() {
        // Only the first call builds the player and loads the award sound; later calls find it
        // already set and do nothing.
        if (soundPlayer == null) {
            soundPlayer = new SoundPlayer(2);
            soundPlayer.load(activity, "award", R.raw.selector);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The dialog and the sound player are closed together with the fragment and set to null.
        if (offlineDialog != null) {
            offlineDialog.dismiss();
            offlineDialog = null;
        }

        if (soundPlayer != null) {
            soundPlayer.release();
            soundPlayer = null;
        }
    }

    @Override
    public void initData() {
        super.initData();
        appBarLayout = findView(R.id.app_bar_layout);
        searchEdit = findView(R.id.et_search);
        offlineText = findView(R.id.tv_offline);
        recyclerView = findView(R.id.recycler_view);
        clearButton = findView(R.id.iv_delete);
        cancelButton = findView(R.id.tv_cancel);

        LinearLayoutManager layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);

        //头部分割行
        PinnedHeaderItemDecoration pinnedHeaderItemDecoration = new PinnedHeaderItemDecoration.Builder(1).create();
        recyclerView.addItemDecoration(pinnedHeaderItemDecoration);

        // The adapter starts with no data. The footer and the empty view are attached and the
        // adapter is bound to the RecyclerView before setData runs, so a null or empty roster
        // shows the empty view.
        adapter = new WisFlagStudentAdapter(null);
        LayoutInflater inflater = LayoutInflater.from(activity);
        View footerView = inflater.inflate(R.layout.layout_wis_flag_footer, null);
        View emptyView = inflater.inflate(R.layout.layout_wis_flag_empty, null);
        adapter.addFooterView(footerView);
        adapter.bindToRecyclerView(recyclerView);
        adapter.setEmptyView(emptyView);
        recyclerView.setAdapter(adapter);
        adapter.setData(students);
    }

    @Override
    public void initEvents() {
        super.initEvents();
        refreshOfflineView();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_flag;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_offline:
                showOfflineDialog();
                break;
            case R.id.iv_delete:
                // Clearing the text fires the TextWatcher, which puts the full headed list back.
                searchEdit.setText("");
                break;
            case R.id.tv_cancel:
                // Cancel reverses the focus listener's search mode. It shows the offline text,
                // hides the cancel button, returns the box to the wider dp_336 width, hides the
                // keyboard, clears the query and drops focus.
                offlineText.setVisibility(View.VISIBLE);
                cancelButton.setVisibility(View.GONE);

                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) searchEdit.getLayoutParams();
                layoutParams.width = getResources().getDimensionPixelSize(R.dimen.dp_336);

                StringUtils.hideKeyboard(activity, searchEdit);
                searchEdit.setText("");
                searchEdit.clearFocus();
                break;
        }
    }

    private void refreshOfflineView() {
        if (offlineCount > 0) {
            // For example, an offline count of 3 shows "未在线3人" with an arrow. A count of 0
            // shows "全部在线" and disables the text so the dialog cannot open.
            offlineText.setText(String.format("未在线%d人", offlineCount));
            offlineText.setEnabled(true);
            offlineText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.wis_offline_arrow, 0);
        } else {
            offlineText.setText("全部在线");
            offlineText.setEnabled(false);
            offlineText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
    }

    private void showOfflineDialog() {
        // The entities are read from StudentRepository each time the text is tapped. Any earlier
        // dialog is dismissed first, so only one is open at a time.
        List<StudentEntity> entities = StudentRepository.getInstance().getOfflineStudents();
        if (offlineDialog != null) {
            offlineDialog.dismiss();
            offlineDialog = null;
        }

        offlineDialog = new OfflineStudentDialog(activity, entities);
        offlineDialog.show();
    }

    private HashMap<String, String> buildAwardParams(String stuIds, int flags) {
        // The class fields and the type fields are filled in only on first use.
        if (awardParams == null) {
            awardParams = new HashMap<>();
            awardParams.put("classbag", classBag);
            awardParams.put("classid", classId);
            awardParams.put("typeid", "1"); //打赏的对象类型:1个人
            awardParams.put("typename", "个人奖励");
        }

        // A single uid is wrapped as a one-element list: uid 42 gives stuids "[42]", and flags 2
        // gives flag "2". The same map is returned every time, so each call overwrites the
        // previous student and flag.
        awardParams.put("stuids", String.format("[%s]", stuIds));
        awardParams.put("flag", String.valueOf(flags));
        return awardParams;
    }

    /**
     * Redraws one row after an award succeeds and shows the award popup over that row's flag
     * count.
     */
    private void updateFlagItem(int position, int flags, StudentEntity entity) {
        LogUtils.logDebug(tag, "updateFlag===> position=" + position + " flags=" + flags);
        // The search may have changed the list shown since the tap: the row is found in it anew.
        position = adapter.getData().indexOf(entity);
        // When the student is no longer shown, for example after the query changed, neither the
        // row nor the popup is updated.
        if (position < 0) {
            return;
        }
        adapter.setData(position, entity);

        // The popup and its end listener are made only once; the listener plays the award sound
        // that initSoundPlayer loaded.
        if (awardPopup == null) {
            awardPopup = new FlagAwardPopup(activity);
            awardPopup.setListener(new FlagAwardPopup.OnAwardEndListener() {
                @Override
                public void onEnd() {
                    soundPlayer.playOnce("award");
                }
            });
        }

        awardPopup.setAwardLevel(flags);
        // Looks up the tv_flags view of the row at the position found above, so the popup is shown
        // over that row.
        View targetView = adapter.getViewByPosition(recyclerView, position, R.id.tv_flags);
        awardPopup.showOnView(targetView);
    }

    /**
     * The argument keys here must match the ones read in initArguments.
     */
    public static FlagFragment newInstance(ArrayList<StudentEntity> entities, int offlineCount, String classBag, String classId) {
        FlagFragment fragment = new FlagFragment();
        Bundle args = new Bundle();
        args.putSerializable("extra_stu_list", entities);
        args.putInt("extra_offline", offlineCount);
        args.putString("classBag", classBag);
        args.putString("classId", classId); //班级id
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Replaces the roster at runtime. The search text is cleared first, so onRate and the text
     * watcher go back to using students. The new list is then saved to the repository, given
     * header rows and shown, and the offline count is refreshed.
     */
    public void setStudents(List<StudentEntity> list, int offlineCount) {
        searchEdit.setText("");
        StudentRepository.getInstance().saveStudents(list);
        students = insertSectionHeaders(list);
        this.offlineCount = offlineCount;
        refreshOfflineView();
        adapter.setData(students);
    }

    //对排序后的list对象在listview中间插入section
    private List<StudentEntity> insertSectionHeaders(List<StudentEntity> list) {
        // Expects entries already grouped by getIndex, and adds a header each time the index
        // differs from the one before. For indices A, A, B the result is header A, s1, s2, header
        // B, s3. A null or empty input returns null.
        if (StringUtils.isEmpty(list)) return null;

        List<StudentEntity> dataList = new ArrayList<>();
        String currIndex = "";
        for (StudentEntity item : list) {
            String newIndex = item.getIndex();
            if (!newIndex.equals(currIndex)) {
                currIndex = newIndex;
                StudentEntity header = new StudentEntity(StudentEntity.TYPE_HEADER, newIndex);
                dataList.add(header);
            }
            dataList.add(item);
        }

        return dataList;
    }

    /**
     * Carries the tapped position and list to the reply, because what the adapter shows can change
     * while the request is pending.
     */
    class AwardRequestCallback implements NetWorkAct.ResultListener {

        private int position, flags;
        private List<StudentEntity> students; //更新UI

        public AwardRequestCallback(int position, int flags, List<StudentEntity> students) {
            this.position = position;
            this.flags = flags;
            this.students = students;
        }

        @Override
        public void onSuccess2(String json, int reqCode) {
            // Acts only on the request code that was passed with the award request.
            if (reqCode == 2016) { //个人打赏
                if (StringUtils.isNotEmpty(students) && position >= 0 && position < students.size()) {
                    StudentEntity entity = students.get(position);
                    LogUtils.logDebug(tag, "onReqSuccess===>" + "userName" + entity.getUsername() + "position" + position);
                    // The flags are added to the existing total: 3 already awarded plus 2 gives 5.
                    // The row is then redrawn and the student saved to the repository.
                    int newFlags = entity.getAwarded() + flags;
                    entity.setAwarded(newFlags);
                    updateFlagItem(position, flags, entity);
                    StudentRepository.getInstance().updateStudent(entity);
                }
            }
        }

        @Override
        public void onFailure2(int errorCode, String msg, int reqCode) {
            // On failure the server's message is shown as a toast and no count changes.
            ToastUtils.showToast(msg);
        }
    }

}
