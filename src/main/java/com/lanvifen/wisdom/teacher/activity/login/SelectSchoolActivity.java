/*
 * Lets a teacher pick a school within one county before logging in. The county comes from the
 * launching intent (a school carrying its area, or an area on its own) or from the area picker in
 * the base class. Either way, requestSchools posts the county id under request code 1004, and
 * onSuccess2 passes the JSON to parseSchools. parseSchools sorts the schools, splits them by st_id
 * into primary, junior and senior lists, and fills four pager pages (all, junior, senior,
 * primary), each with its own list, adapter, layout manager and empty view. Tapping a school on
 * any page opens the login screen with that school and its area attached.
 */
package com.lanvifen.wisdom.teacher.activity.login;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvifen.dataparser.json.JsonHelper;
import com.lanvifen.wisdom.teacher.R;
import com.lanvifen.wisdom.teacher.activity.base.NetWorkAct;
import com.lanvifen.wisdom.teacher.adapter.SelectSchoolAdapter;
import com.lanvifen.wisdom.teacher.adapter.SelectSchoolPagerAdapter;
import com.lanvifen.wisdom.teacher.analytics.ZhugeTracker;
import com.lanvifen.wisdom.teacher.entity.AreaEntity;
import com.lanvifen.wisdom.teacher.entity.CityEntity;
import com.lanvifen.wisdom.teacher.entity.CountyEntity;
import com.lanvifen.wisdom.teacher.entity.ProvinceEntity;
import com.lanvifen.wisdom.teacher.entity.SchoolEntity;
import com.lanvifen.wisdom.teacher.utils.StringUtils;
import com.lanvifen.wisdom.teacher.utils.ToastUtils;
import com.lanvifen.wisdom.teacher.view.magicIndicator.CommonNavigator;
import com.lanvifen.wisdom.teacher.view.magicIndicator.CommonNavigatorAdapter;
import com.lanvifen.wisdom.teacher.view.magicIndicator.LinePagerIndicator;
import com.lanvifen.wisdom.teacher.view.magicIndicator.MagicIndicator;
import com.lanvifen.wisdom.teacher.view.magicIndicator.SimplePagerTitleView;
import com.lanvifen.wisdom.teacher.view.magicIndicator.ViewPagerHelper;
import com.lanvifen.wisdom.teacher.view.magicIndicator.base.IPagerIndicator;
import com.lanvifen.wisdom.teacher.view.magicIndicator.base.IPagerTitleView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 教师端 - 选择学校
 */
public class SelectSchoolActivity extends BaseLoginActivity implements NetWorkAct.ResultListener, View.OnClickListener, SelectSchoolAdapter.OnSchoolClickListener {
    private ImageView backButton;
    private EditText searchEdit;
    private TextView locationText;

    private MagicIndicator magicIndicator;
    private ViewPager viewPager;
    //title的数据
    private List<String> tabTitles = new ArrayList<>();
    /**
     * One layout manager per page is kept in a field so that parseSchools can scroll each list on
     * its own.
     */
    private LinearLayoutManager allLayoutManager, juniorLayoutManager, seniorLayoutManager, primaryLayoutManager;
    private SelectSchoolAdapter allAdapter, juniorAdapter, seniorAdapter, primaryAdapter;
    private List<SchoolEntity> juniorSchools = new ArrayList<>();
    private List<SchoolEntity> seniorSchools = new ArrayList<>();
    private List<SchoolEntity> primarySchools = new ArrayList<>();
    /**
     * Holds the last server result shown on the all page; it is set only by parseSchools and
     * emptied by onFailure2 on a failed request.
     */
    private List<SchoolEntity> schoolList;
    private View emptyViewSenior, emptyViewPrimary, emptyViewAll, emptyViewJunior;
    /**
     * The current county; its id drives the request, and onItemClick attaches it to the tapped
     * school.
     */
    private AreaEntity selectedArea;
    /**
     * A school passed in the intent; parseSchools scrolls the all list to it once and then clears
     * it, so later reloads start at the top.
     */
    private SchoolEntity selectedSchool;


    /**
     * Opens SearchSchoolActivity; it is reached only from the search box's touch listener.
     */
    private void openSearchSchool() {
        Intent intent = new Intent(activity, SearchSchoolActivity.class);
        startActivity(intent);
    }

    /**
     * Builds the tab strip. Title order must match the page order in
     * initViews: all, junior, senior, primary. Each call appends four more titles, so it must run
     * only once.
     */
    private void initTabs() {
        tabTitles.add("全部");
        tabTitles.add("初中");
        tabTitles.add("高中");
        tabTitles.add("小学");

        CommonNavigator commonNavigator = new CommonNavigator(this);
        commonNavigator.setScrollPivotX(0.65f);
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                return tabTitles == null ? 0 : tabTitles.size();
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                SimplePagerTitleView simplePagerTitleView = (SimplePagerTitleView) LayoutInflater.from(activity).inflate(R.layout.item_simplepager_titleview, null, false);
                simplePagerTitleView.setText(tabTitles.get(index));
                // index is final, so each title's listener switches the pager to its own page.
                simplePagerTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        viewPager.setCurrentItem(index);
                    }
                });
                return simplePagerTitleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = (LinePagerIndicator) LayoutInflater.from(activity).inflate(R.layout.item_linepager_indicator, null, false);
                indicator.setStartInterpolator(new AccelerateInterpolator());
                indicator.setEndInterpolator(new DecelerateInterpolator(2.0f));
                return indicator;
            }
        });
        magicIndicator.setNavigator(commonNavigator);
        // Binding makes the indicator follow pager swipes, while the title click listeners above
        // drive the pager from the tabs.
        ViewPagerHelper.bind(magicIndicator, viewPager);
    }

    @Override
    public void initViews() {
        super.initViews();
        backButton = findViewById(R.id.iv_back);
        searchEdit = findViewById(R.id.et_search);
        locationText = findViewById(R.id.tv_location);
        magicIndicator = findViewById(R.id.magic_indicator);
        viewPager = findViewById(R.id.view_pager);

        List<View> pagerViews = new ArrayList<>();
        LayoutInflater inflater = LayoutInflater.from(activity);

        // All four pages inflate the same layout, so every view lookup is made on that page's own
        // root and each page gets its own list, empty view, layout manager and adapter.
        View allView = inflater.inflate(R.layout.layout_select_school, null);
        RecyclerView recyclerView = allView.findViewById(R.id.rv_school);
        emptyViewAll = allView.findViewById(R.id.ll_default);
        allLayoutManager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(allLayoutManager);
        allAdapter = new SelectSchoolAdapter(activity);
        recyclerView.setAdapter(allAdapter);

        View juniorView = inflater.inflate(R.layout.layout_select_school, null);
        recyclerView = juniorView.findViewById(R.id.rv_school);
        emptyViewJunior = juniorView.findViewById(R.id.ll_default);
        juniorLayoutManager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(juniorLayoutManager);
        juniorAdapter = new SelectSchoolAdapter(activity);
        recyclerView.setAdapter(juniorAdapter);

        View seniorView = inflater.inflate(R.layout.layout_select_school, null);
        recyclerView = seniorView.findViewById(R.id.rv_school);
        emptyViewSenior = seniorView.findViewById(R.id.ll_default);
        seniorLayoutManager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(seniorLayoutManager);
        seniorAdapter = new SelectSchoolAdapter(activity);
        recyclerView.setAdapter(seniorAdapter);

        View primaryView = inflater.inflate(R.layout.layout_select_school, null);
        recyclerView = primaryView.findViewById(R.id.rv_school);
        emptyViewPrimary = primaryView.findViewById(R.id.ll_default);
        primaryLayoutManager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(primaryLayoutManager);
        primaryAdapter = new SelectSchoolAdapter(activity);
        recyclerView.setAdapter(primaryAdapter);

        // The order of the pages added here sets the pager positions that the tab titles and their
        // click indices rely on.
        pagerViews.add(allView);
        pagerViews.add(juniorView);
        pagerViews.add(seniorView);
        pagerViews.add(primaryView);
        SelectSchoolPagerAdapter adapter = new SelectSchoolPagerAdapter(pagerViews);
        viewPager.setAdapter(adapter);
        // initTabs runs after the pager has its adapter, so the indicator is bound to a pager that
        // already holds its four pages.
        initTabs();
    }

    @Override
    public void initListeners() {
        super.initListeners();
        backButton.setOnClickListener(this);
        locationText.setOnClickListener(this);
        // All four adapters report to this activity, so onItemClick handles a tap the same way on
        // every tab.
        allAdapter.setOnSchoolClickListener(this);
        primaryAdapter.setOnSchoolClickListener(this);
        juniorAdapter.setOnSchoolClickListener(this);
        seniorAdapter.setOnSchoolClickListener(this);

        //由于editText也是用OnTouchListener，所以可以用此方法来做EditText的“伪点击”事件
        searchEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only the finger-up action opens the search screen and is consumed; other actions
                // return false so the EditText still handles them itself.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    openSearchSchool();
                    return true;
                } else
                    return false;
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_location:
                selectArea();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void setupData() {
        super.setupData();
        // Without an area, no request is sent and the location label keeps its layout text.
        if (selectedArea != null) {
            // The label reads province-city-county, in the same format that onAreaSelected uses.
            String text = String.format("%s-%s-%s", selectedArea.getProvinceName(), selectedArea.getCityName(), selectedArea.getCountyName());
            locationText.setText(text);
            requestSchools(selectedArea.getCountyId());
        }
    }

    @Override
    public int getDefaultLayoutId() {
        return R.layout.activity_select_school;
    }

    private void requestSchools(String countyId) {
        // An empty county id sends nothing, so the lists keep whatever they showed before.
        if (StringUtils.isEmpty(countyId))
            return;
        Map<String, String> map = new HashMap<>();
        map.put("countyId", countyId);
        // Request code 1004 ties the reply to onSuccess2 and onFailure2, which ignore every other
        // code.
        postPublicJson("https://mapi.school-service.example/wise/area/scgetschool", map, tag, 1004, this, true);
    }

    private void parseSchools(String json) {
        schoolList = JsonHelper.fromJsonList(json, SchoolEntity.class);
        // The three tab lists are cleared on every parse, so schools from an earlier county never
        // carry over.
        primarySchools.clear();
        juniorSchools.clear();
        seniorSchools.clear();
        if (StringUtils.isNotEmpty(schoolList)) {
            // Sorting uses SchoolEntity's natural order and runs before the split, so each tab
            // list keeps that order.
            Collections.sort(schoolList);
            // st_id: 1 primary, 2 junior, 3 senior school
            for (SchoolEntity school : schoolList) {
                // For example, schools with st_id 2, 1 and 4 add one school to the junior list and
                // one to the primary list, while the st_id 4 school appears only on the all page.
                String type = school.getSt_id();
                if ("1".equals(type)) {
                    primarySchools.add(school);
                } else if ("2".equals(type)) {
                    juniorSchools.add(school);
                } else if ("3".equals(type)) {
                    seniorSchools.add(school);
                }
            }
        }

        allAdapter.setSchools(schoolList);
        primaryAdapter.setSchools(primarySchools);
        juniorAdapter.setSchools(juniorSchools);
        seniorAdapter.setSchools(seniorSchools);

        if (StringUtils.isNotEmpty(schoolList)) {
            emptyViewAll.setVisibility(View.GONE);
            if (selectedSchool != null) {
                // indexOf matches by equals and returns -1 when the intent's school is not in the
                // result, so no scroll happens in that case.
                int position = schoolList.indexOf(selectedSchool);
                if (position >= 0 && position < schoolList.size())
                    allLayoutManager.scrollToPosition(position);
                selectedSchool = null;
            } else {
                allLayoutManager.scrollToPosition(0);
            }
        } else {
            emptyViewAll.setVisibility(View.VISIBLE);
        }
        // Each tab shows its empty view when its list has no schools, and otherwise scrolls back
        // to the first item.
        if (primarySchools.size() > 0) {
            emptyViewPrimary.setVisibility(View.GONE);
            primaryLayoutManager.scrollToPosition(0);
        } else {
            emptyViewPrimary.setVisibility(View.VISIBLE);
        }
        if (juniorSchools.size() > 0) {
            emptyViewJunior.setVisibility(View.GONE);
            juniorLayoutManager.scrollToPosition(0);
        } else {
            emptyViewJunior.setVisibility(View.VISIBLE);
        }
        if (seniorSchools.size() > 0) {
            emptyViewSenior.setVisibility(View.GONE);
            seniorLayoutManager.scrollToPosition(0);
        } else {
            emptyViewSenior.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void handleIntent(Intent intent) {
        super.handleIntent(intent);
        // A school in the intent takes priority: its own area is used and any areaEntity extra is
        // ignored.
        selectedSchool = (SchoolEntity) intent.getSerializableExtra("schoolEntity");
        if (selectedSchool != null) {
            selectedArea = selectedSchool.getAreaEntity();
        } else {
            selectedArea = (AreaEntity) intent.getSerializableExtra("areaEntity");
        }
    }

    @Override
    protected void onAreaSelected(ProvinceEntity provinceEntity, CityEntity cityEntity, CountyEntity countyEntity) {
        super.onAreaSelected(provinceEntity, cityEntity, countyEntity);
        // Only a full province, city and county selection changes the area and reloads; a partial
        // one leaves the current list as it is.
        if (provinceEntity != null && cityEntity != null && countyEntity != null) {
            selectedArea = new AreaEntity(provinceEntity.getId(), provinceEntity.getName(), cityEntity.getId(), cityEntity.getName(), countyEntity.getId(), countyEntity.getName());
            String text = String.format("%s-%s-%s", provinceEntity.getName(), cityEntity.getName(), countyEntity.getName());
            locationText.setText(text);
            requestSchools(countyEntity.getId());
        }
    }

    @Override
    public void onItemClick(View v, int position, SchoolEntity item) {
        if (item == null)
            return;
        // Records analytics events for a school chosen from this location-based list.
        ZhugeTracker.trackSchoolSelect("定位选择");
        MobclickAgent.onEvent(activity, "wis_1_05");
        Intent intent = new Intent(activity, LoginMainActivity.class);
        // The school carries the current area so the next screen, or this screen when reopened
        // with it, can restore the county.
        item.setAreaEntity(selectedArea);
        intent.putExtra("schoolEntity", item);
        startActivity(intent);
    }

    @Override
    public void onSuccess2(String json, int requestCode) {
        if (requestCode == 1004) {
            parseSchools(json);
        }
    }

    @Override
    public void onFailure2(int errorCode, String errorReason, int requestCode) {
        if (requestCode == 1004) {
            // Each list is cleared and handed back to its adapter only if it held schools; the
            // empty views are then shown on all four pages no matter which lists were cleared.
            if (StringUtils.isNotEmpty(schoolList)) {
                schoolList.clear();
                allAdapter.setSchools(schoolList);
            }
            if (primarySchools.size() > 0) {
                primarySchools.clear();
                primaryAdapter.setSchools(primarySchools);
            }
            if (juniorSchools.size() > 0) {
                juniorSchools.clear();
                juniorAdapter.setSchools(juniorSchools);
            }
            if (seniorSchools.size() > 0) {
                seniorSchools.clear();
                seniorAdapter.setSchools(seniorSchools);
            }
            emptyViewAll.setVisibility(View.VISIBLE);
            emptyViewPrimary.setVisibility(View.VISIBLE);
            emptyViewJunior.setVisibility(View.VISIBLE);
            emptyViewSenior.setVisibility(View.VISIBLE);
            ToastUtils.showToast(errorReason);
        }
    }
}
