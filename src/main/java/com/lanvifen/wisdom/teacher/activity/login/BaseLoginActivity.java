/*
 * Base login activity that holds location and area data for its subclasses and passes results to
 * overridable hooks. A Baidu location listener keeps the first network or GPS fix in the static
 * currentLocation, stops locating, and calls onLocationReceived. The province list is fetched
 * quietly in setupData when it is missing. selectArea opens the picker at once if the list is
 * cached; otherwise it fetches the list with a loading dialog and sets waitingForAreas so the
 * reply opens the picker. A confirmed choice in the picker goes to onAreaSelected.
 */
package com.lanvifen.wisdom.teacher.activity.login;

import android.content.Intent;
import android.view.View;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.lanvifen.dataparser.json.JsonHelper;
import com.lanvifen.wisdom.teacher.R;
import com.lanvifen.wisdom.teacher.activity.MainActivity;
import com.lanvifen.wisdom.teacher.activity.base.NetWorkAct;
import com.lanvifen.wisdom.teacher.entity.CityEntity;
import com.lanvifen.wisdom.teacher.entity.CountyEntity;
import com.lanvifen.wisdom.teacher.entity.ProvinceEntity;
import com.lanvifen.wisdom.teacher.utils.AppUtils;
import com.lanvifen.wisdom.teacher.utils.LocationHelper;
import com.lanvifen.wisdom.teacher.utils.LogUtils;
import com.lanvifen.wisdom.teacher.utils.SpUtils;
import com.lanvifen.wisdom.teacher.utils.StringUtils;
import com.lanvifen.wisdom.teacher.utils.ToastUtils;
import com.lanvifen.wisdom.teacher.view.dialog.SelectAreaDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class BaseLoginActivity extends NetWorkAct {

    /**
     * These fields are static, so a fix or area list fetched by one login screen is reused by
     * later ones while the process lives.
     */
    protected static BDLocation currentLocation;
    protected static List<ProvinceEntity> provinceList;
    private SelectAreaDialog areaPickerDialog;
    private LocationHelper locationHelper;
    private LocationListener locationListener = new LocationListener();
    /**
     * Set only when selectArea had to fetch the list, so the reply opens the picker. A background
     * fetch from setupData leaves it false and shows nothing.
     */
    private boolean waitingForAreas;

    class LocationListener extends BDAbstractLocationListener {

        @Override
        public void onReceiveLocation(BDLocation bdLocation) {
            if (bdLocation == null) {
                return;
            }
            int type = bdLocation.getLocType();
            // Only network or GPS fixes are accepted; other location types are just logged and
            // locating continues.
            if (type == BDLocation.TypeNetWorkLocation || type == BDLocation.TypeGpsLocation) {
                currentLocation = bdLocation;
                stopLocating();
                onLocationReceived(type, bdLocation);
            }
            LogUtils.logDebug(tag, "onReceiveLocation===> locType = " + type + " city = " + bdLocation.getCity());
        }
    }

    /**
     * Hook for subclasses, called once a usable fix arrives and locating has stopped. It does
     * nothing by default.
     */
    protected void onLocationReceived(int type, BDLocation bdLocation) {

    }

    private void navigateToMain() {
        startActivity(new Intent(activity, MainActivity.class));
        finish();
    }

    protected void selectArea() {
        if (StringUtils.isEmpty(provinceList)) {
            waitingForAreas = true;
            requestAreaList(true);
        } else {
            showAreaPicker();
        }
    }

    private void showAreaPicker() {
        // The dialog is built once with the list current at that moment; later opens reuse it
        // without setting the provinces again.
        if (areaPickerDialog == null) {
            areaPickerDialog = new SelectAreaDialog(activity, new SelectAreaDialog.OnAreaSelectListener() {
                @Override
                public void onConfirm(View v, SelectAreaDialog dialog, ProvinceEntity province, CityEntity city, CountyEntity county) {
                    MobclickAgent.onEvent(activity, "wis_1_03");
                    onAreaSelected(province, city, county);
                }

                @Override
                public void onCancel(View v, SelectAreaDialog dialog) {
                }
            });
            areaPickerDialog.setProvinces(provinceList);
        }
        areaPickerDialog.show();
    }

    /**
     * Receives the user's confirmed choice. Cancelling the picker calls nothing.
     */
    protected void onAreaSelected(ProvinceEntity province, CityEntity city, CountyEntity county) {

    }

    @Override
    protected void onDestroy() {
        // Closes the picker and drops the reference before the base teardown runs.
        if (areaPickerDialog != null) {
            areaPickerDialog.dismiss();
            areaPickerDialog = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();
        String channel = AppUtils.getMetaData("UMENG_CHANNEL");
        boolean logined = SpUtils.getBoolean("sp_is_logined", false);

        // Logged-in users skip this page except on the "lanvifen_lan" channel. Checked in every
        // onStart, so returning here also redirects.
        if (logined && !"lanvifen_lan".equals(channel)) {
            navigateToMain();
        }
    }

    protected void startLocating() {
        // The helper is created lazily and reused. The listener is registered on each start and
        // removed in stopLocating.
        if (locationHelper == null) {
            locationHelper = new LocationHelper(getApplicationContext());
        }
        locationHelper.registerListener(locationListener);
        locationHelper.start();
    }

    protected void stopLocating() {
        if (locationHelper != null) {
            locationHelper.unregisterListener(locationListener);
            locationHelper.stop();
        }
    }

    @Override
    public void setupData() {
        super.setupData();
        // A cached static list skips the request; otherwise the list is fetched with no loading
        // dialog.
        if (StringUtils.isEmpty(provinceList)) {
            requestAreaList(false);
        }
    }

    private void requestAreaList(boolean needLoading) {
        // Public POST with no params, parsed as JSON. The callback checks for tag 1002.
        postPublicJson("https://mapi.service.example/wise/area/getarealist", null, tag, 1002, new AreaListCallback(), needLoading);
    }

    class AreaListCallback implements NetWorkAct.ResultListener {

        @Override
        public void onSuccess2(String result, int requestTag) {
            if (requestTag == 1002) {
                // Stored even when nobody is waiting, so a later selectArea can open the picker
                // without another request.
                provinceList = JsonHelper.fromJsonList(result, ProvinceEntity.class);
                if (waitingForAreas) {
                    waitingForAreas = false;
                    // If the list is empty after a fetch the user asked for, a toast is shown
                    // instead of an empty picker. The next selectArea will request the list again.
                    if (StringUtils.isEmpty(provinceList)) {
                        ToastUtils.showToast(getResources().getString(R.string.get_area_empty));
                    } else {
                        showAreaPicker();
                    }
                }
            }
        }

        @Override
        public void onFailure2(int errorCode, String msg, int requestTag) {
            if (requestTag == 1002) {
                // Failures show a toast whether or not the user is waiting, and waitingForAreas is
                // left unchanged.
                ToastUtils.showToast(msg);
            }
        }
    }
}
