/*
 * Ends and clears the stored login session, and holds one small support action. logout runs in a
 * fixed order: it clears the keys first, then signs out of analytics and notifies
 * WisContentProvider, and only after that launches the login screen, so nothing started afterwards
 * still sees the old session. clear removes just the listed login keys from the user preferences
 * and resets the web pages' common data.
 */
package com.lanvifen.wisdom.teacher.manager;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.lanvifen.cphelper.Config;
import com.lanvifen.wisdom.teacher.MyApplication;
import com.lanvifen.wisdom.teacher.R;
import com.lanvifen.wisdom.teacher.activity.base.BaseLanvifenWebViewAct;
import com.lanvifen.wisdom.teacher.provider.WisContentProvider;
import com.umeng.analytics.MobclickAgent;

/**
 * The login session kept in preferences under cphelper Config's login keys.
 */
public class LoginSession {

    /**
     * Started by its class name as a string, so renaming the login activity breaks logout at run
     * time rather than at compile time.
     */
    private static final String LOGIN_ACTIVITY = "com.lanvifen.wisdom.teacher.activity.login.LoginMainActivity";

    /**
     * Ends the session and opens the login screen as the only screen left.
     */
    public static void logout(Context context) {
        clear();
        MobclickAgent.onProfileSignOff();
        // Other readers of the provider learn that the login state changed.
        WisContentProvider.notifyLoginChanged(context);
        Intent intent = new Intent();
        intent.setClassName(context, LOGIN_ACTIVITY);
        // NEW_TASK lets a non-Activity context start the screen, and CLEAR_TASK removes every
        // screen of the old session from the back stack.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    /**
     * Removes every login key (Config.LOGININFOS); the web pages' shared data is rebuilt from the
     * next login.
     */
    public static void clear() {
        // Only this preferences file is touched; login keys kept elsewhere remain.
        SharedPreferences sp = MyApplication.getInstance().getSharedPreferences("sp_ek_wisdom_user_data",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        for (String key : Config.LOGININFOS) {
            editor.remove(key);
        }
        // apply writes to disk in the background, while the in-memory preferences change at once.
        editor.apply();
        BaseLanvifenWebViewAct.resetCommonData();
    }

    /**
     * Opens the dialer with the service number filled in.
     */
    public static void callServicePhone(Activity activity) {
        String phone = activity.getString(R.string.service_phone);
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }
}
