/*
 * Starts the login flow by locating the device and offering the counties around that location in a
 * four-column grid. onStart begins locating while no location is held. setupData either requests
 * counties at once or shows a spinner with a 10 s timeout, and onLocationReceived hides the
 * spinner and posts the county request (what 1003). A failed request or the timeout shows an error
 * view whose button, like the location label, calls selectArea, and onAreaSelected opens school
 * selection for a complete area. Tapping a county also opens SelectSchoolActivity with an
 * AreaEntity, while touching the search field opens SearchSchoolActivity instead.
 */
package com.lanvifen.wisdom.teacher.activity.login;

import android.content.Intent;
import android.os.Handler;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.lanvifen.dataparser.json.JsonHelper;
import com.lanvifen.wisdom.teacher.R;
import com.lanvifen.wisdom.teacher.activity.base.NetWorkAct;
import com.lanvifen.wisdom.teacher.adapter.SearchCountyAdapter;
import com.lanvifen.wisdom.teacher.analytics.ZhugeTracker;
import com.lanvifen.wisdom.teacher.entity.AreaEntity;
import com.lanvifen.wisdom.teacher.entity.CityEntity;
import com.lanvifen.wisdom.teacher.entity.CountyEntity;
import com.lanvifen.wisdom.teacher.entity.ProvinceEntity;
import com.lanvifen.wisdom.teacher.entity.SearchCountyEntity;
import com.lanvifen.wisdom.teacher.listener.OnViewClickListener;
import com.lanvifen.wisdom.teacher.utils.LogUtils;
import com.lanvifen.wisdom.teacher.utils.StringUtils;
import com.lanvifen.wisdom.teacher.utils.ToastUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SelectCountyActivity extends BaseLoginActivity implements NetWorkAct.ResultListener, View.OnClickListener {
    private final SelectCountyActivity activity = this;
    private Handler handler = new Handler();
    private ImageView backIcon, loadingIcon;
    private EditText searchEdit;
    private TextView locationText;
    private LinearLayout loadingLayout;
    /**
     * Null until the first county reply is parsed and replaced by each later reply.
     */
    private List<SearchCountyEntity> counties;
    private SearchCountyAdapter countyAdapter;
    /**
     * Inflated from the ViewStub on the first failure only.
     */
    private View errorView;

    @Override
    public void initViews() {
        super.initViews();
        backIcon = findViewById(R.id.iv_back);
        searchEdit = findViewById(R.id.et_search);
        locationText = findViewById(R.id.tv_location);
        loadingLayout = findViewById(R.id.include_loading);
        loadingIcon = findViewById(R.id.iv_loading);
        RecyclerView countyList = findViewById(R.id.rv_county);
        countyList.setLayoutManager(new GridLayoutManager(activity, 4));
        countyList.setAdapter(countyAdapter = new SearchCountyAdapter(activity));
    }

    @Override
    public void initListeners() {
        super.initListeners();
        backIcon.setOnClickListener(this);
        locationText.setOnClickListener(this);
        searchEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Opens the school search on finger up and consumes that event, so the field acts
                // as a button that leads to the search screen.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    openSearchSchool();
                    return true;
                }
                return false;
            }
        });
        countyAdapter.setOnItemClickListener(new OnViewClickListener() {
            @Override
            public void onViewClick(View v, int position) {
                // Ignores clicks made before counties are loaded or at a position past the list.
                if (StringUtils.isNotEmpty(counties) && position < counties.size()) {
                    SearchCountyEntity entity = counties.get(position);
                    LogUtils.logDebug(tag, "onItemClick===>" + entity.getName());
                    String countyId = entity.getCounty_id();
                    // Needs a county id and a known location; otherwise the tap does nothing.
                    if (StringUtils.isNotEmpty(countyId) && currentLocation != null) {
                        // The province id is an empty string, and the location's city code goes
                        // into the city id slot, matching the argument order used in
                        // onAreaSelected.
                        AreaEntity data = new AreaEntity("",
                                currentLocation.getProvince(),
                                currentLocation.getCityCode(),
                                currentLocation.getCity(),
                                countyId,
                                entity.getName());
                        openSelectSchool(data);
                    }
                }
            }
        });
    }

    private void openSearchSchool() {
        startActivity(new Intent(activity, SearchSchoolActivity.class));
    }

    private void showLocationFailed() {
        // Reached from the 10 s timeout and from a failed county request; both stop the spinner,
        // record a failure and refresh the label.
        trackLocation(false);
        MobclickAgent.onEvent(activity, "wis_1_06");
        loadingIcon.clearAnimation();
        loadingLayout.setVisibility(View.GONE);
        updateLocationText();
        // The first failure inflates the stub, which makes it visible, and wires its reload text
        // to onClick; later failures only make the same view visible again.
        if (errorView == null) {
            errorView = ((ViewStub) findViewById(R.id.view_stub)).inflate();
            ImageView errorImage = errorView.findViewById(R.id.iv_reload);
            TextView reloadHint = errorView.findViewById(R.id.tv_reload_hint);
            TextView reloadText = errorView.findViewById(R.id.tv_reload);
            errorImage.setImageResource(R.drawable.login_location_failed);
            reloadHint.setText("地区定位失败，请选择您的地区");
            reloadText.setText("点击选择");
            reloadText.setOnClickListener(this);
        } else {
            errorView.setVisibility(View.VISIBLE);
            //显示失败页面
        }
    }

    private void updateLocationText() {
        if (currentLocation == null) {
            locationText.setText("定位失败");
        } else {
            locationText.setText(String.format("%s-%s", currentLocation.getProvince(), currentLocation.getCity()));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_location:
            // The location label and the error view's button both call selectArea.
            case R.id.tv_reload:
                selectArea();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        loadingIcon.clearAnimation();
        // Clears the held location and the province list before super.onDestroy, and removes the
        // pending timeout so it cannot touch views after destroy.
        currentLocation = null;
        if (handler != null) handler.removeCallbacksAndMessages(null);
        if (provinceList != null) {
            provinceList.clear();
            provinceList = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Locating restarts on each start while no location is held, and onStop stops it again.
        if (currentLocation == null) startLocating();//定位
    }

    @Override
    protected void onStop() {
        stopLocating();
        super.onStop();
    }

    @Override
    public void setupData() {
        super.setupData();
        // With a location already held, counties are requested at once, and no spinner or timeout
        // is set.
        if (currentLocation != null) {
            requestCounties(currentLocation);//请求
            updateLocationText();
        } else {
            loadingLayout.setVisibility(View.VISIBLE);
            Animation animation = AnimationUtils.loadAnimation(this, R.anim.rotate_always);
            animation.setInterpolator(new LinearInterpolator());
            loadingIcon.startAnimation(animation);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Example: if onLocationReceived ran at 4 s, it already hid the layout, so
                    // this check fails at 10 s and nothing happens; if no fix came, locating stops
                    // and the failure view shows.
                    if (loadingLayout.getVisibility() == View.VISIBLE) {
                        stopLocating();
                        showLocationFailed();
                    }
                }
            }, 10000);//定位10s仍未完成时,停止定位并显示失败页面
        }
    }

    @Override
    public int getDefaultLayoutId() {
        return R.layout.activity_select_county;
    }

    /**
     * 上报数据
     */
    private void trackLocation(boolean isSuccess) {
        ZhugeTracker.trackProperty("【定位数据】-状态-实名登录页", "定位数据", isSuccess ? "成功" : "失败");
    }

    /**
     * 解析服务器返回的json数据
     */
    private void parseCounties(String result) {
        // When the parsed list is empty, only a toast is shown and the grid keeps its previous
        // data, though counties now holds the empty result.
        counties = JsonHelper.fromJsonList(result, SearchCountyEntity.class);
        if (StringUtils.isEmpty(counties)) {
            ToastUtils.showToast("获取区县数据为空~");
        } else {
            countyAdapter.setData(counties);
        }
    }

    /**
     * 打开学校选择页面
     */
    private void openSelectSchool(AreaEntity entity) {
        Intent intent = new Intent(activity, SelectSchoolActivity.class);
        intent.putExtra("areaEntity", entity);
        startActivity(intent);
    }

    @Override
    protected void onAreaSelected(ProvinceEntity province, CityEntity city, CountyEntity county) {
        super.onAreaSelected(province, city, county);
        // All three levels and a non-empty county id are required; anything less opens nothing.
        if (province != null && city != null && county != null && !StringUtils.isEmpty(county.getId())) {
            AreaEntity data = new AreaEntity(
                    province.getId(),
                    province.getName(),
                    city.getId(),
                    city.getName(),
                    county.getId(),
                    county.getName());
            openSelectSchool(data);
        }
    }

    @Override
    protected void onLocationReceived(int locType, BDLocation location) {
        super.onLocationReceived(locType, location);
        // Each call hides the spinner, refreshes the label from the held location, requests
        // counties for the received location and records a success.
        loadingIcon.clearAnimation();
        loadingLayout.setVisibility(View.GONE);
        updateLocationText();
        requestCounties(location);
        trackLocation(true);
    }

    //请求定位所在地的区县数据
    private void requestCounties(BDLocation location) {
        Map<String, String> params = new HashMap<>();
        params.put("longitude", String.valueOf(location.getLongitude()));
        params.put("latitude", String.valueOf(location.getLatitude()));
        params.put("province", location.getProvince());
        params.put("city", location.getCity());
        params.put("cityCode", location.getCityCode());
        // Tagged with the activity tag and what 1003, which onSuccess2 and onFailure2 check.
        postPublicJson("https://mapi.school-service.example/wise/area/getlocalborough", params, tag, 1003, this, true);
    }

    @Override
    public void onSuccess2(String result, int what) {
        if (what == 1003) parseCounties(result);
    }

    @Override
    public void onFailure2(int errorNo, String strMsg, int what) {
        // A failed county request shows the same failure view as a location timeout.
        if (what == 1003) showLocationFailed();
    }
}
