/*
 * Tests the login screen against the StandIn server, starting from the school that
 * SelectSchoolActivity passes in. loginAtSchool builds that screen and logIn fills in the account
 * and password and taps login. Each test then checks the screen's outcome: the shared preferences
 * written for the session, the activity started next, or the toast read back from its custom
 * layout.
 */
package com.lanvifen.wisdom.teacher.activity.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.lanvifen.cphelper.Config;
import com.lanvifen.wisdom.teacher.R;
import com.lanvifen.wisdom.teacher.StandIn;
import com.lanvifen.wisdom.teacher.activity.MainActivity;
import com.lanvifen.wisdom.teacher.entity.AreaEntity;
import com.lanvifen.wisdom.teacher.entity.SchoolEntity;
import com.lanvifen.wisdom.teacher.helper.AccountChecker;
import com.lanvifen.wisdom.teacher.utils.SpUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/** J2: logging in at the chosen school. */
@RunWith(RobolectricTestRunner.class)
public class LoginMainActivityTest {
    /**
     * A fresh server per test, so account state changed by one login does not carry into the next
     * test.
     */
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandIn.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The login screen as SelectSchoolActivity opens it, for 锦城第一中学. */
    private static Activity loginAtSchool() {
        // The extra is built as SelectSchoolActivity sends it: the school id and name plus its
        // province, city and county.
        SchoolEntity school = new SchoolEntity();
        school.setId("510104001");
        school.setName("锦城第一中学");
        school.setAreaEntity(new AreaEntity("51", "四川省", "5101", "成都市", "510104", "锦江区"));
        Intent intent = new Intent().putExtra("schoolEntity", school);
        return Robolectric.buildActivity(LoginMainActivity.class, intent).setup().get();
    }

    private static void logIn(Activity login, String account, String password) {
        ((EditText) login.findViewById(R.id.et_account)).setText(account);
        ((EditText) login.findViewById(R.id.et_password)).setText(password);
        // The login request is sent from this tap; callers then wait, since its reply comes back
        // asynchronously.
        login.findViewById(R.id.tv_login).performClick();
    }

    private static String toast() {
        // The toast is posted to the main looper, so pending tasks are run first; the text is read
        // from the app's own tv_toast view rather than the toast's default message.
        shadowOf(Looper.getMainLooper()).idle();
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_toast)).getText().toString();
    }

    @Test
    public void theRightPasswordStoresTheSessionAndOpensMain() {
        final Activity login = loginAtSchool();
        // The school label joins the school name and the county name in full-width parentheses.
        assertEquals("锦城第一中学（锦江区）", ((TextView) login.findViewById(R.id.tv_school)).getText().toString());
        logIn(login, "wangfang", "wf123456");
        // The screen finishes only after a successful login, so this wait is the sign that the
        // server accepted the password.
        StandIn.waitFor(login::isFinishing);
        assertEquals(MainActivity.class.getName(),
                shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        // A real-account login stores the token, the login type, the account and the school, and
        // makes the lock available.
        assertTrue(AccountChecker.isAccountValid(login));
        assertEquals("5f0c2a9e7b1d4c38", SpUtils.getString(Config.SP_USER_TOKEN, ""));
        assertEquals(Config.SP_LOGIN_TYPE_REAL, SpUtils.getInt(Config.SP_LOGIN_TYPE, -1));
        assertEquals("wangfang", SpUtils.getString(Config.SP_LOGIN_REAL_ACCOUNT, ""));
        assertTrue(SpUtils.getString("sp_login_real_school", "").contains("锦城第一中学"));
        assertTrue(AccountChecker.isLockAvailable(login));
        // The next login screen starts at the same school.
        Activity again = Robolectric.buildActivity(LoginMainActivity.class).create().get();
        assertEquals("锦城第一中学（锦江区）", ((TextView) again.findViewById(R.id.tv_school)).getText().toString());
    }

    @Test
    public void aWrongPasswordShowsTheServersMessageAndADeviceAccountLogsInFast() {
        final Activity login = loginAtSchool();
        logIn(login, "lijun", "wrong");
        StandIn.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("账号或密码错误", toast());
        // A failed login must not mark the app as logged in.
        assertFalse(SpUtils.getBoolean(Config.SP_IS_LOGINED, false));

        // The same screen is reused; this account's correct password logs in with the fast
        // (device) login type instead of the real one.
        logIn(login, "lijun", "lj654321");
        StandIn.waitFor(login::isFinishing);
        assertEquals(Config.SP_LOGIN_TYPE_FAST, SpUtils.getInt(Config.SP_LOGIN_TYPE, -1));
        assertEquals("lijun", SpUtils.getString(Config.SP_LOGIN_FAST_ACCOUNT, ""));
        assertTrue(AccountChecker.isDeviceLogin(login));
    }

    @Test
    public void withoutASchoolTheLoginAsksForOne() {
        // No school extra and no school saved before, so the screen starts without a school.
        Activity login = Robolectric.buildActivity(LoginMainActivity.class).setup().get();
        logIn(login, "wangfang", "wf123456");
        // The check happens before any request: the toast appears straight after the tap.
        assertEquals("请先选择学校", toast());
        login.findViewById(R.id.tv_school).performClick();
        assertEquals(SelectCountyActivity.class.getName(),
                shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        // The tap on the school label started exactly one activity, the county picker.
        assertNull(shadowOf(login).getNextStartedActivity());
    }
}
