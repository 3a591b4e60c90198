/*
 * Lets the user find a school by typed keyword and pick it to continue login. Typing or the IME
 * search action calls search, which resets the shared schools list and posts page 1 (what 1000).
 * Scrolling to the end posts later pages (what 1001), and onSuccess2 and onFailure2 fold the
 * replies back into that list, the spinner and the empty view. When the field is blank the list
 * shows up to ten saved keywords instead; they are kept in historyList, stored as one "/"-joined
 * preference string and written back in onDestroy. Choosing a result row builds school and area
 * entities and opens LoginMainActivity.
 */
package com.lanvifen.wisdom.teacher.activity.login;

import android.content.Intent;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.lanvifen.dataparser.json.JsonHelper;
import com.lanvifen.wisdom.teacher.MyApplication;
import com.lanvifen.wisdom.teacher.R;
import com.lanvifen.wisdom.teacher.activity.base.NetWorkAct;
import com.lanvifen.wisdom.teacher.adapter.SearchSchoolAdapter;
import com.lanvifen.wisdom.teacher.analytics.ZhugeTracker;
import com.lanvifen.wisdom.teacher.input.InputHelper;
import com.lanvifen.wisdom.teacher.entity.AreaEntity;
import com.lanvifen.wisdom.teacher.entity.SchoolEntity;
import com.lanvifen.wisdom.teacher.entity.SearchSchoolEntity;
import com.lanvifen.wisdom.teacher.manager.ExLinearLayoutManger;
import com.lanvifen.wisdom.teacher.utils.KeyboardUtils;
import com.lanvifen.wisdom.teacher.utils.NetworkUtils;
import com.lanvifen.wisdom.teacher.utils.SpUtils;
import com.lanvifen.wisdom.teacher.utils.StringUtils;
import com.lanvifen.wisdom.teacher.utils.ToastUtils;
import com.lanvifen.wisdom.teacher.view.CustomLoadMoreView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 功能描述：搜索学校
 */

public class SearchSchoolActivity extends BaseLoginActivity implements NetWorkAct.ResultListener, View.OnClickListener {
    private final SearchSchoolActivity activity = this;
    /**
     * Backing list shared with the adapter. It holds either history rows (type 1) or search result
     * rows (type 2), and each method that changes it then notifies the adapter.
     */
    private List<SearchSchoolEntity.SchoolEntity> schools = new ArrayList<>();
    private SearchSchoolAdapter adapter;
    private ImageView ivBack, deleteIcon, loadingIcon;
    private TextView searchHint;
    private Animation loadingAnimation;
    private Handler handler = new Handler();
    /**
     * Current trimmed query, set by the text watcher and the IME action and read by requestSchools
     * and by the adapter.
     */
    private String keyword;
    private EditText etSearch;
    private RecyclerView schoolList;
    private View emptyView;
    private ImageView reloadImage;
    private TextView reloadHint;
    /**
     * page is the next page number to request and starts at 1; total comes from the last reply and
     * is compared with page to decide whether more pages exist.
     */
    private int page = 1, total;
    /**
     * Saved keywords, newest first, at most 10; null until loadHistory runs.
     */
    private List<String> historyList;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Each touch is handed to InputHelper together with the search field before normal
        // dispatch continues.
        InputHelper.handleTouchEvent(activity, ev, etSearch);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void initViews() {
        super.initViews();
        ivBack = findViewById(R.id.iv_back);
        deleteIcon = findViewById(R.id.iv_delete);
        etSearch = findViewById(R.id.et_search);
        schoolList = findViewById(R.id.rv_school);
        loadingIcon = findViewById(R.id.iv_loading);
        searchHint = findViewById(R.id.tv_search_hint);
        // The override returns the live keyword field, so the adapter reads whatever query is
        // current when it asks, not one fixed at construction.
        adapter = new SearchSchoolAdapter(activity, schools) {
            @Override
            public String getKeyword() {
                return keyword;
            }
        };
        schoolList.setLayoutManager(new ExLinearLayoutManger(activity));
        schoolList.setAdapter(adapter);
    }

    @Override
    public void initListeners() {
        super.initListeners();
        ivBack.setOnClickListener(this);
        deleteIcon.setOnClickListener(this);
        etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Both the search action and UNSPECIFIED run a search and return false, so default
                // editor handling continues; every other action returns true and is consumed.
                if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_UNSPECIFIED) {
                    keyword = etSearch.getText().toString().trim();
                    search(keyword);
                    return false;
                }
                return true;
            }
        });
        //监听EditText中是否输入了内容
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(final Editable s) {
                // Runs on every edit, so each keystroke that leaves non-blank text starts a fresh
                // search, while clearing the field or leaving only spaces hides the delete icon
                // and brings back the history list.
                keyword = s.toString().trim();
                if (StringUtils.isEmpty(keyword)) {
                    deleteIcon.setVisibility(View.GONE);
                    clearAndShowHistory();
                } else {
                    deleteIcon.setVisibility(View.VISIBLE);
                    search(keyword);
                }
            }
        });
        schoolList.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                super.onItemChildClick(adapter, view, position);
                // Only the history delete button is handled. Removing the same position from both
                // schools and historyList relies on the rows being exactly historyList in order,
                // as showHistory builds them after the list is cleared.
                if (view.getId() == R.id.btn_delete_history) {
                    schools.remove(position);
                    historyList.remove(position);
                    adapter.notifyItemRemoved(position);
                }
            }

            @Override
            public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
                // A type 1 row copies its keyword into the field, which fires the text watcher and
                // so runs a search, with the cursor placed at the end; a type 2 row opens the
                // school.
                SearchSchoolEntity.SchoolEntity entity = schools.get(position);
                switch (entity.getItemType()) {
                    case 1: //历史记录
                        String schoolName = entity.getSchool_name();
                        etSearch.setText(schoolName);
                        etSearch.setSelection(schoolName.length());
                        break;
                    case 2: //搜索结果
                        openSchool(entity);
                        break;
                }
            }
        });
        adapter.setLoadMoreView(new CustomLoadMoreView());
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // Example: after page 1 with total 3, the first load-more makes page 2 and the
                // next makes page 3; at page 3 the test 3 < 3 fails, so loadMoreEnd stops further
                // requests.
                if (page < total) {
                    page++;
                    requestSchools(1001);
                } else {
                    adapter.loadMoreEnd();
                }
            }
        }, schoolList);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_delete:
                // Emptying the text goes through the text watcher, which restores the history
                // list.
                etSearch.setText("");
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        KeyboardUtils.hideKeyboard(etSearch);
        // History is persisted only here, so keywords added during this visit are kept once the
        // screen is destroyed.
        saveHistory();
        if (loadingIcon.getAnimation() != null) loadingIcon.clearAnimation();
        // Drops the delayed keyboard call from setupData if the screen closes within its 500 ms.
        if (handler != null) handler.removeCallbacksAndMessages(null);
    }


    @Override
    public void setupData() {
        super.setupData();
        MobclickAgent.onEvent(activity, "wis_1_04");
        loadHistory();
        // loadHistory runs first, so the history rows are already listed when the keyboard opens
        // 500 ms later.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                KeyboardUtils.showKeyboard(etSearch);
            }
        }, 500);
    }

    @Override
    public int getDefaultLayoutId() {
        return R.layout.activity_search_school;
    }

    /**
     * 把关键字添加到历史记录的最前面, 最多保留10条
     *
     * @param keyword 关键字
     */
    private void addHistory(String keyword) {
        // Loads lazily when history is still null; loadHistory also appends history rows to
        // schools.
        if (historyList == null) loadHistory();
        // Example with 10 entries: a keyword already present is removed from its old slot and
        // reinserted at index 0, so the size stays 10; a new keyword first drops the last, oldest
        // entry, so the size is again 10. With fewer than 10, a new keyword grows the list by one.
        if (historyList.size() > 0) {//有历史记录
            if (containsString(historyList, keyword)) {
                int index = historyList.indexOf(keyword);
                historyList.remove(index);//移除原有位置的重复项
            } else if (historyList.size() == 10) {
                if (!containsString(historyList, keyword)) {
                    historyList.remove(historyList.size() - 1);//已满10个,移除最旧的记录
                }
            }
        }
        historyList.add(0, keyword);
    }

    /**
     * 搜索
     *
     * @param keywords 关键字
     */
    private void search(String keywords) {
        // Blank input only shows a toast; the list, the page and any pending request are left as
        // they were.
        if (StringUtils.isEmpty(keywords)) {
            ToastUtils.showToast(getString(R.string.invalid_keyword));
            return;
        }
        hideEmptyView();
        // Page resets to 1 and the rows are cleared before the first-page request. The previous
        // keyword's request is cancelled, so its late reply cannot fill the new list.
        httpRequester.cancelRequest("searchschool");
        resetList();
        showLoading();
        deleteIcon.setVisibility(View.VISIBLE);
        requestSchools(1000);
    }

    /**
     * 请求数据
     *
     * @param what what值
     */
    private void requestSchools(int what) {
        // Every request, including each load-more page, moves the current keyword to the front of
        // the history.
        addHistory(keyword);
        Map<String, String> params = new HashMap<>();
        // Location fields are sent only when a location is known; key and page are always sent.
        if (currentLocation != null) {
            params.put("latitude", String.valueOf(currentLocation.getLatitude()));
            params.put("longitude", String.valueOf(currentLocation.getLongitude()));
            params.put("province", currentLocation.getProvince());
            params.put("city", currentLocation.getCity());
            params.put("cityCode", currentLocation.getCityCode());
        }
        params.put("key", keyword);
        params.put("page", String.valueOf(page));
        // The tag is the one search cancels. The what value is 1000 for the first page and 1001
        // for load-more, and the reply handlers branch on it.
        postJson("https://mapi.school-service.example/wise/area/searchschool", params, "searchschool", what, this, false);
    }

    /**
     * 加载历史记录
     */
    private void loadHistory() {
        // The stored form is the keywords joined by "/" (see saveHistory); for example "A/B"
        // splits back to [A, B], and any empty piece from the split is dropped by the emptiness
        // check.
        String history = SpUtils.getString("sp_search_school_history", "");
        String[] result = history.split("/");
        // A fresh list replaces any old one, and showHistory then appends its entries to schools.
        historyList = new ArrayList<>();
        for (String s : result) {
            if (StringUtils.isNotEmpty(s)) historyList.add(s);
        }
        showHistory();
    }

    /**
     * 重置页码并清空列表
     */
    private void resetList() {
        page = 1;
        schools.clear();
        // Passes the same, now empty, schools list back to the adapter.
        adapter.setNewData(schools);
    }

    /**
     * 清空列表并显示历史记录
     */
    private void clearAndShowHistory() {
        hideEmptyView();
        // Since page is always at least 1, setting total to 1 makes onLoadMoreRequested call
        // loadMoreEnd instead of requesting while history is shown.
        total = 1;
        schools.clear();
        adapter.notifyDataSetChanged();
        showHistory();
    }

    /**
     * 显示历史记录
     */
    private void showHistory() {
        // Stops a spinner left over from an unfinished search before the hint text is replaced.
        if (loadingIcon.getVisibility() == View.VISIBLE) {
            loadingIcon.clearAnimation();
            loadingIcon.setVisibility(View.GONE);
        }
        searchHint.setText("搜索历史");
        // Rows are appended, not replaced; callers that need a pure history list clear schools
        // first.
        for (String item : historyList) {
            SearchSchoolEntity.SchoolEntity entity = new SearchSchoolEntity.SchoolEntity();
            entity.setType(1);
            entity.setSchool_name(item);
            schools.add(entity);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * 隐藏EmptyView
     */
    private void hideEmptyView() {
        if (emptyView != null && emptyView.getVisibility() == View.VISIBLE) {
            emptyView.setVisibility(View.GONE);
        }
    }

    /**
     * 加载失败 || 数据为空
     */
    private void showEmptyView() {
        if (emptyView == null) {
            // The ViewStub is inflated only on first use; later calls reuse the same view with its
            // reload image and hint.
            emptyView = ((ViewStub) findViewById(R.id.view_stub)).inflate();
            reloadImage = emptyView.findViewById(R.id.iv_reload);
            reloadHint = emptyView.findViewById(R.id.tv_reload_hint);
            TextView tvReload = emptyView.findViewById(R.id.tv_reload);
            // The reload button is hidden, so this empty view offers no retry tap.
            tvReload.setVisibility(View.GONE);
            tvReload.setOnClickListener(this);
        }
        // With a network the empty state means no matching school; without one it shows the
        // no-network picture and hint.
        if (NetworkUtils.checkNetwork(activity)) {
            reloadImage.setImageResource(R.drawable.no_school_default);
            reloadHint.setText(getString(R.string.no_school));
        } else {
            reloadImage.setImageResource(R.drawable.reload_no_net);
            reloadHint.setText(getString(R.string.reload_no_net_hint));
        }
        emptyView.setVisibility(View.VISIBLE);
    }

    /**
     * 显示加载中
     */
    private void showLoading() {
        if (loadingAnimation == null) {
            loadingAnimation = AnimationUtils.loadAnimation(this, R.anim.rotate_always);
            loadingAnimation.setInterpolator(new LinearInterpolator());
        }
        // Starting only when hidden keeps rapid successive searches from restarting the animation,
        // which is loaded once above and reused.
        if (loadingIcon.getVisibility() != View.VISIBLE) {
            loadingIcon.setVisibility(View.VISIBLE);
            loadingIcon.startAnimation(loadingAnimation);
            searchHint.setText("搜索中...");
        }
    }

    /**
     * 隐藏Loading
     */
    private void hideLoading() {
        // The hint changes to the results label only when a spinner was actually showing.
        if (loadingIcon.getVisibility() == View.VISIBLE) {
            loadingIcon.clearAnimation();
            loadingIcon.setVisibility(View.GONE);
            searchHint.setText("搜索结果");
        }
    }

    @Override
    public void onSuccess2(String result, int what) {
        if (what == 1000 || what == 1001) {
            adapter.loadMoreComplete();
            // Reads the field itself rather than keyword, so a reply that arrives after the field
            // was cleared leaves the history list untouched.
            if (StringUtils.isEmpty(etSearch.getText().toString().trim()))
                return; //收到数据时输入框已被清空
            SearchSchoolEntity data = JsonHelper.parse(result, SearchSchoolEntity.class);
            // A first-page reply replaces the rows and a load-more reply appends. If parsing gives
            // null, total is unchanged, but a first page still clears the rows.
            if (what == 1000) schools.clear();
            if (data != null) {
                total = data.getTotal();
                List<SearchSchoolEntity.SchoolEntity> list = data.getList();
                if (StringUtils.isNotEmpty(list)) {
                    schools.addAll(list);
                } else if (what == 1001) {
                    adapter.loadMoreEnd();
                }
            }
            adapter.notifyDataSetChanged();
            updateEmptyState();
        }
    }

    @Override
    public void onFailure2(int errorNo, String strMsg, int what) {
        switch (what) {
            case 1000:
            case 1001:
                // A failed first page leaves the list that resetList cleared, so updateEmptyState
                // shows the empty view; a failed later page keeps its rows and marks load-more as
                // failed.
                if (what == 1001) adapter.loadMoreFail();
                updateEmptyState();
                break;
        }
    }

    /**
     * 隐藏Loading, 没有数据时显示空白页
     */
    private void updateEmptyState() {
        hideLoading();
        if (StringUtils.isEmpty(schools)) {
            showEmptyView();
        }
    }

    /**
     * 保存历史记录
     */
    private void saveHistory() {
        if (historyList != null) {
            // Joined with "/" in list order, newest first, which loadHistory splits back.
            SpUtils.putString("sp_search_school_history", TextUtils.join("/", historyList));
        }
    }

    /**
     * 判断list中是否包含了指定的字符串
     *
     * @param list      集合
     * @param indicated 指定的字符串
     */
    private boolean containsString(List<String> list, String indicated) {
        // Exact, case-sensitive equals comparison, the same match indexOf uses afterwards.
        for (String item : list) {
            if (item.equals(indicated)) return true;
        }
        return false;
    }

    /**
     * 打开选择的学校
     *
     * @param entity 搜索结果中的学校
     */
    private void openSchool(SearchSchoolEntity.SchoolEntity entity) {
        // The result row's name and id fill the school, and its province, city and county ids and
        // names fill the area attached to it before the school is passed on as the "schoolEntity"
        // extra.
        SchoolEntity schoolEntity = new SchoolEntity();
        schoolEntity.setName(entity.getSchool_name());
        schoolEntity.setId(entity.getSchool_id());
        AreaEntity areaEntity = new AreaEntity();
        areaEntity.setProvinceName(entity.getProvince_name());
        areaEntity.setProvinceId(entity.getProvince_id());
        areaEntity.setCityName(entity.getCity_name());
        areaEntity.setCityId(entity.getCity_id());
        areaEntity.setCountyName(entity.getCounty_name());
        areaEntity.setCountyId(entity.getCounty_id());
        schoolEntity.setAreaEntity(areaEntity);
        MyApplication.getInstance().exitApp(false);
        Intent start = new Intent(activity, LoginMainActivity.class);
        start.putExtra("schoolEntity", schoolEntity);
        startActivity(start);
        //数据跟踪
        ZhugeTracker.trackSchoolSelect("搜索选择");
    }
}
