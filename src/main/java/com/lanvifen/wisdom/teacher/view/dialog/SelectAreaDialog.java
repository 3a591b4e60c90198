/*
 * Lets the user pick a province, then a city, then a county from three vertical lists, shows the
 * path so far in a location line, and passes the three picks to the listener on confirm. Province
 * rows come only from setProvinces. Each city or county list is filled from the entry picked one
 * level up, so a lower list gets rows only after that pick. Every province or city pick disables
 * confirm again, and only a county pick enables it. Both buttons dismiss the dialog before they
 * call the listener.
 */
package com.lanvifen.wisdom.teacher.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.lanvifen.wisdom.teacher.R;
import com.lanvifen.wisdom.teacher.adapter.SelectCityAdapter;
import com.lanvifen.wisdom.teacher.adapter.SelectCountyAdapter;
import com.lanvifen.wisdom.teacher.adapter.SelectProvinceAdapter;
import com.lanvifen.wisdom.teacher.entity.CityEntity;
import com.lanvifen.wisdom.teacher.entity.CountyEntity;
import com.lanvifen.wisdom.teacher.entity.ProvinceEntity;
import com.lanvifen.wisdom.teacher.listener.OnViewClickListener;
import com.lanvifen.wisdom.teacher.manager.ExLinearLayoutManger;

import java.util.List;

public class SelectAreaDialog extends Dialog {

    /**
     * Stays null until setProvinces runs; province taps are ignored while it is null.
     */
    private List<ProvinceEntity> provinces;

    private TextView cancelButton;
    private TextView locationText;
    private TextView confirmButton;

    private RecyclerView provinceRecycler;
    private RecyclerView cityRecycler;
    private RecyclerView countyRecycler;

    private SelectProvinceAdapter provinceAdapter;
    private SelectCityAdapter cityAdapter;
    private SelectCountyAdapter countyAdapter;

    private Context context;
    private OnAreaSelectListener listener;

    /**
     * Set by taps on the matching list and read by the confirm click.
     */
    private ProvinceEntity selectedProvince;
    private CityEntity selectedCity;
    private CountyEntity selectedCounty;

    /**
     * The context must be an Activity, because show() casts it to one.
     */
    public SelectAreaDialog(@NonNull Context context, OnAreaSelectListener listener) {
        super(context, R.style.CustomDialog);
        setContentView(R.layout.dialog_select_area);
        this.context = context;
        this.listener = listener;

        //初始化View
        initViews();

        //绑定监听器
        bindListeners();

        //设置Dialog属性
        setupWindow();
    }

    @Override
    public void dismiss() {
        // Dismissed also while the host Activity is finishing (its onDestroy dismisses it), so the
        // window does not outlive the host.
        if (context == null) {
            return;
        }
        super.dismiss();
    }

    @Override
    public void show() {
        // The dialog is not shown over a finishing Activity.
        if (context == null || ((Activity) context).isFinishing()) {
            return;
        }
        super.show();
    }

    /**
     * 绑定监听器
     */
    private void bindListeners() {
        // dismiss runs first, so the listener is called on a dialog that is already closed.
        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                dismiss();
                if (listener != null) {
                    listener.onCancel(view, SelectAreaDialog.this);
                }
            }
        });

        confirmButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                dismiss();
                if (listener != null) {
                    listener.onConfirm(view, SelectAreaDialog.this, selectedProvince, selectedCity, selectedCounty);
                }
            }
        });

        // Each province tap points the city list at that province's cities, passing -1 as the
        // constructor does, shows that list and hides the county list, whose rows came from an
        // earlier city.
        provinceAdapter.setOnItemClickListener(new OnViewClickListener() {

            @Override
            public void onViewClick(View view, int position) {
                if (provinces != null && position < provinces.size()) {
                    selectedProvince = provinces.get(position);
                    locationText.setText(selectedProvince.getName());
                    cityAdapter.setData(selectedProvince.getCity(), -1);
                    confirmButton.setEnabled(false);
                    cityRecycler.setVisibility(View.VISIBLE);
                    countyRecycler.setVisibility(View.INVISIBLE);
                }
            }
        });

        cityAdapter.setOnItemClickListener(new OnViewClickListener() {

            @Override
            public void onViewClick(View view, int position) {
                // selectedProvince is set by now, because the city list only receives rows from a
                // province tap.
                List<CityEntity> citys = selectedProvince.getCity();
                // Positions outside the list, such as a negative index, are ignored, so a click
                // can never index past the list.
                if (citys != null && position >= 0 && position < citys.size()) {
                    selectedCity = citys.get(position);
                    locationText.setText(String.format("%s-%s", selectedProvince.getName(), selectedCity.getName()));
                    List<CountyEntity> countys = selectedCity.getCounty();
                    confirmButton.setEnabled(false);
                    countyAdapter.setData(countys, -1);
                    countyRecycler.setVisibility(View.VISIBLE);
                }
            }
        });

        countyAdapter.setOnItemClickListener(new OnViewClickListener() {

            @Override
            public void onViewClick(View view, int position) {
                // selectedCity is set by now, because the county list only receives rows from a
                // city tap.
                List<CountyEntity> countys = selectedCity.getCounty();
                if (countys != null && position >= 0 && position < countys.size()) {
                    // Only a valid county tap enables confirm. The location line then shows the
                    // three names joined by dashes, for example A-B-C.
                    confirmButton.setEnabled(true);
                    selectedCounty = countys.get(position);
                    locationText.setText(String.format("%s-%s-%s", selectedProvince.getName(), selectedCity.getName(), selectedCounty.getName()));
                }
            }
        });
    }

    /**
     * Must run before bindListeners, which attaches click listeners to the three adapters created
     * here.
     */
    private void initViews() {
        cancelButton = findViewById(R.id.tv_cancel);
        confirmButton = findViewById(R.id.tv_confirm);
        locationText = findViewById(R.id.tv_location);
        provinceRecycler = findViewById(R.id.rv_province);
        cityRecycler = findViewById(R.id.rv_city);
        countyRecycler = findViewById(R.id.rv_county);

        // Each list gets its own layout manager, because a RecyclerView cannot share one with
        // another list.
        ExLinearLayoutManger provinceLayoutManger = new ExLinearLayoutManger(context, LinearLayoutManager.VERTICAL, false);
        ExLinearLayoutManger cityLayoutManger = new ExLinearLayoutManger(context, LinearLayoutManager.VERTICAL, false);
        ExLinearLayoutManger countyLayoutManger = new ExLinearLayoutManger(context, LinearLayoutManager.VERTICAL, false);
        provinceRecycler.setLayoutManager(provinceLayoutManger);
        cityRecycler.setLayoutManager(cityLayoutManger);
        countyRecycler.setLayoutManager(countyLayoutManger);

        provinceAdapter = new SelectProvinceAdapter(context, -1);
        provinceRecycler.setAdapter(provinceAdapter);

        cityAdapter = new SelectCityAdapter(context, -1);
        cityRecycler.setAdapter(cityAdapter);

        countyAdapter = new SelectCountyAdapter(context, -1);
        countyRecycler.setAdapter(countyAdapter);
    }

    private void setupWindow() {
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.CENTER;
        window.setAttributes(lp);
    }

    /**
     * Works at any time after construction, since the adapter already exists. It resets the
     * selection argument to -1 and notifies the adapter so the province list redraws.
     */
    public void setProvinces(List<ProvinceEntity> provinces) {
        this.provinces = provinces;
        provinceAdapter.setData(provinces, -1);
        provinceAdapter.notifyDataSetChanged();
    }

    public interface OnAreaSelectListener {

        /**
         * 取消监听器
         *
         * @param v View
         * @param dialog 对话框
         */
        void onCancel(View v, SelectAreaDialog dialog);

        /**
         * 确定监听器
         *
         * @param v View
         * @param dialog 对话框
         * @param province 省
         * @param city 市
         * @param county 区县
         */
        void onConfirm(View v, SelectAreaDialog dialog, ProvinceEntity province, CityEntity city, CountyEntity county);
    }

}
