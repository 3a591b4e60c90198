/*
 * Collects a school, an account and a password, validates them in that order, and posts them under
 * request tag 1005. onSuccess2 stores the answer through saveLogin and only then opens
 * MainActivity. A JSONException in saveLogin stops there with a failure toast. initViews reads the
 * school that handleIntent set, so handleIntent must run first.
 */
package com.lanvifen.wisdom.teacher.activity.login;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lanvifen.cphelper.Config;
import com.lanvifen.dataparser.json.JsonHelper;
import com.lanvifen.wisdom.teacher.R;
import com.lanvifen.wisdom.teacher.activity.MainActivity;
import com.lanvifen.wisdom.teacher.activity.base.NetWorkAct;
import com.lanvifen.wisdom.teacher.entity.AreaEntity;
import com.lanvifen.wisdom.teacher.entity.SchoolEntity;
import com.lanvifen.wisdom.teacher.provider.WisContentProvider;
import com.lanvifen.wisdom.teacher.utils.SpUtils;
import com.lanvifen.wisdom.teacher.utils.StringUtils;
import com.lanvifen.wisdom.teacher.utils.ToastUtils;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Login with the chosen school, an account and a password. The school comes from the extra
 * "schoolEntity" (SelectSchoolActivity, SearchSchoolActivity), else the last one logged in with;
 * the school row opens SelectCountyActivity to choose another. A successful login stores the
 * session under cphelper Config's keys and opens MainActivity.
 */
public class LoginMainActivity extends BaseLoginActivity implements View.OnClickListener, NetWorkAct.ResultListener {
    private TextView schoolText, loginButton;
    private EditText accountEdit, passwordEdit;
    private SchoolEntity school;

    @Override
    protected void handleIntent(Intent intent) {
        super.handleIntent(intent);
        // A school passed in the intent takes precedence over the stored one.
        school = (SchoolEntity) intent.getSerializableExtra("schoolEntity");
        if (school == null) {
            // Falls back to the school saved by the last successful login in saveLogin.
            school = JsonHelper.fromJson(SpUtils.getString("sp_login_real_school", ""), SchoolEntity.class);
        }
    }

    @Override
    public void initViews() {
        super.initViews();
        schoolText = findViewById(R.id.tv_school);
        accountEdit = findViewById(R.id.et_account);
        passwordEdit = findViewById(R.id.et_password);
        loginButton = findViewById(R.id.tv_login);
        // A school without an id is dropped, so login asks for a school rather than sending an
        // empty schoolId.
        if (school != null && StringUtils.isNotEmpty(school.getId())) {
            AreaEntity area = school.getAreaEntity();
            // Example: a school with the county name B shows as its name followed by （B）. Without
            // a county, only the name is shown.
            schoolText.setText(area == null || StringUtils.isEmpty(area.getCountyName()) ? school.getName()
                    : String.format("%s（%s）", school.getName(), area.getCountyName()));
        } else {
            school = null;
        }
        // Only the real-account key is pre-filled. An account stored under the fast key is not
        // shown here.
        accountEdit.setText(SpUtils.getString(Config.SP_LOGIN_REAL_ACCOUNT, ""));
    }

    @Override
    public void initListeners() {
        super.initListeners();
        schoolText.setOnClickListener(this);
        loginButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_school:
                startActivity(new Intent(activity, SelectCountyActivity.class));
                break;
            case R.id.tv_login:
                login();
                break;
            default:
                break;
        }
    }

    private void login() {
        // The account is trimmed but the password is not, so spaces in a password are sent exactly
        // as typed.
        String account = StringUtils.getText(accountEdit).trim();
        String password = StringUtils.getText(passwordEdit);
        // Checks run in the order school, account, password, and only the first failure is shown.
        if (school == null) {
            ToastUtils.showToast("请先选择学校");
        } else if (StringUtils.isEmpty(account)) {
            ToastUtils.showToast("请输入账号");
        } else if (StringUtils.isEmpty(password)) {
            ToastUtils.showToast("请输入密码");
        } else {
            Map<String, String> params = new HashMap<>();
            params.put("schoolId", school.getId());
            params.put("account", account);
            params.put("password", password);
            postPublicJson("https://mapi.example/wise/login/login", params, tag, 1005, this, true);
        }
    }

    /**
     * The answer's loginType (Config.SP_LOGIN_TYPE_REAL or _FAST) decides which account key holds
     * the account; the whole answer is kept as the raw login data.
     */
    private void saveLogin(String result) throws JSONException {
        JSONObject data = new JSONObject(result);
        String uid = data.getString("uid");
        // An answer without loginType counts as the real type.
        int loginType = data.optInt("loginType", Config.SP_LOGIN_TYPE_REAL);
        // The account is taken from the field, not from the answer, and trimmed the same way as in
        // login.
        String account = StringUtils.getText(accountEdit).trim();
        SpUtils.putString(Config.SP_USER_UID, uid);
        // getString throws JSONException when uid or token is absent, which onSuccess2 turns into
        // a failure toast.
        SpUtils.putString(Config.SP_USER_TOKEN, data.getString("token"));
        SpUtils.putInt(Config.SP_LOGIN_TYPE, loginType);
        SpUtils.putString(loginType == Config.SP_LOGIN_TYPE_FAST ? Config.SP_LOGIN_FAST_ACCOUNT
                : Config.SP_LOGIN_REAL_ACCOUNT, account);
        SpUtils.putString("sp_login_real_school", JsonHelper.toJson(school));
        SpUtils.putString(Config.SP_LOGIN_RAW_DATA, result);
        // The logged-in flag is written after the session values it stands for.
        SpUtils.putBoolean(Config.SP_IS_LOGINED, true);
        // Ties later analytics events to this uid.
        MobclickAgent.onProfileSignIn(uid);
        WisContentProvider.notifyLoginChanged(activity);
    }

    @Override
    public void onSuccess2(String result, int requestTag) {
        // Answers for other tags are ignored.
        if (requestTag != 1005) return;
        try {
            saveLogin(result);
        } catch (JSONException e) {
            ToastUtils.showToast(getString(R.string.result_failure));
            return;
        }
        startActivity(new Intent(activity, MainActivity.class));
        // Finishing takes the login screen off the back stack once the session is stored.
        finish();
    }

    @Override
    public void onFailure2(int errorCode, String msg, int requestTag) {
        // A wrong account or password comes back as the server's own message.
        if (requestTag == 1005) ToastUtils.showToast(msg);
    }

    @Override
    public int getDefaultLayoutId() {
        return R.layout.activity_login_main;
    }
}
