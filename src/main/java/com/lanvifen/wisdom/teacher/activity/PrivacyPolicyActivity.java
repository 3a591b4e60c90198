/*
 * Blocks the app behind a privacy-policy screen: the policy text opens in a web view, and the
 * confirm button only succeeds once the agree box is ticked. On success it clears the stored
 * show-policy flag and finishes with RESULT_OK for the caller; a double back press exits the app
 * instead.
 */
package com.lanvifen.wisdom.teacher.activity;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.lanvifen.wisdom.teacher.MyApplication;
import com.lanvifen.wisdom.teacher.R;
import com.lanvifen.wisdom.teacher.activity.base.BaseActivity;
import com.lanvifen.wisdom.teacher.activity.base.BaseLanvifenWebViewAct;
import com.lanvifen.wisdom.teacher.utils.SpUtils;
import com.lanvifen.wisdom.teacher.utils.ToastUtils;

public class PrivacyPolicyActivity extends BaseActivity implements View.OnClickListener {
    private TextView confirmButton;
    private TextView privacyPolicyText;
    private CheckBox agreeCheckBox;
    private long lastBackPressTime;

    @Override
    public void initViews() {
        super.initViews();
        confirmButton = findViewById(R.id.tv_confirm);
        privacyPolicyText = findViewById(R.id.tv_privacy_policy);
        agreeCheckBox = findViewById(R.id.cb_agree);
    }

    @Override
    public void initListeners() {
        super.initListeners();
        confirmButton.setOnClickListener(this);
        privacyPolicyText.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.tv_privacy_policy:
                intent = new Intent(activity, BaseLanvifenWebViewAct.class);
                intent.putExtra("newJsType", true);
                intent.putExtra("url", "http://res.school.example/js/wisetea/comm/privacypolicy.html");
                intent.putExtra("showShadow", false);
                startActivity(intent);
                break;
            case R.id.tv_confirm:
                if (agreeCheckBox.isChecked()) {
                    // Clearing this flag keeps the policy screen from being launched again while
                    // it stays false.
                    SpUtils.putBooleanWithSuffix("sp_need_show_privacy_policy", false);
                    setResult(RESULT_OK);
                    finish();
                    // Zero animation ids remove the closing transition.
                    overridePendingTransition(0, 0);
                } else {
                    // The unticked case keeps the screen open and stores nothing.
                    ToastUtils.showToast("请在阅读并同意隐私政策后使用");
                }
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Same 2000 ms double-press rule as elsewhere: the first press only warns, and a
            // second within the window exits.
            if (System.currentTimeMillis() - lastBackPressTime > 2000) {
                ToastUtils.showToast(getResources().getString(R.string.exit_double_click));
                lastBackPressTime = System.currentTimeMillis();
            } else {
                MyApplication.getInstance().exitApp(true);
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public int getDefaultLayoutId() {
        return R.layout.activity_privacy_policy;
    }
}
