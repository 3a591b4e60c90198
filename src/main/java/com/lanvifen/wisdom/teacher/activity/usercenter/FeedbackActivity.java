/*
 * Screen that hosts the feedback SDK's fragment. setupData marks the result OK, sends stored
 * account details to FeedbackAPI as extra info, registers this activity, and hands FeedbackAPI a
 * callback that swaps the SDK fragment into the fr_feedback container. onDestroy clears both the
 * fragment and the activity from FeedbackAPI, so the SDK holds neither after the screen closes.
 */
package com.lanvifen.wisdom.teacher.activity.usercenter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.alibaba.sdk.android.feedback.impl.FeedbackAPI;
import com.lanvifen.cphelper.Config;
import com.lanvifen.wisdom.teacher.R;
import com.lanvifen.wisdom.teacher.activity.base.BaseActivity;
import com.lanvifen.wisdom.teacher.utils.SpUtils;

import java.util.concurrent.Callable;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackActivity extends BaseActivity {

    /**
     * Builds the extra info from preferences. It adds fixed version fields, then school and name
     * for a real login, or the account for a fast login. Any other login type adds neither. Token
     * and uid are always added, and a missing preference becomes an empty string.
     */
    private void setAppExtInfo() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("versionCode", 30000);
            jsonObject.put("versionName", "3.0.0");
            switch (SpUtils.getInt("sp_login_type", 0)) {
                case Config.SP_LOGIN_TYPE_REAL:
                    jsonObject.put("school", SpUtils.getString("sp_login_real_school", ""));
                    jsonObject.put("name", SpUtils.getString("sp_login_real_account", ""));
                    break;
                case Config.SP_LOGIN_TYPE_FAST:
                    jsonObject.put("account", SpUtils.getString("sp_login_fast_account", ""));
                    break;
            }
            jsonObject.put("token", SpUtils.getString("sp_user_token", ""));
            jsonObject.put("uid", SpUtils.getString("sp_user_uid", ""));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        FeedbackAPI.setAppExtInfo(jsonObject);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        FeedbackAPI.cleanFeedbackFragment();
        FeedbackAPI.cleanActivity();
    }

    @Override
    public void setupData() {
        super.setupData();
        setResult(RESULT_OK);
        setAppExtInfo();
        FeedbackAPI.activity = this;
        // The transaction and fragment are captured now, but the replace and commit happen only
        // when FeedbackAPI invokes the callback.
        final FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        final Fragment fragment = FeedbackAPI.getFeedbackFragment();
        FeedbackAPI.setFeedbackFragment(new Callable() {
            @Override
            public Object call() throws Exception {
                fragmentTransaction.replace(R.id.fr_feedback, fragment);
                fragmentTransaction.commit();
                return null;
            }
        }, null);
    }

    @Override
    public int getDefaultLayoutId() {
        return R.layout.activity_feedback;
    }
}
