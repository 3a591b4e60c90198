/*
 * Launches SplashActivity with the package's launcher intent and follows it to its next screen:
 * the privacy-policy page on a first run, the permission request, then the guide, login or main
 * screen. nextScreen lets the splash's delay run on the paused main looper and checks that exactly
 * one app screen was started. appScreen skips started intents with no component, such as the
 * permission request. agreeAndGrant presets the consent flag and grants the permissions, so a
 * launch goes straight to its delayed start.
 */
package com.lanvifen.wisdom.teacher.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.CheckBox;

import com.lanvifen.wisdom.teacher.R;
import com.lanvifen.wisdom.teacher.StandIn;
import com.lanvifen.wisdom.teacher.activity.login.LoginMainActivity;
import com.lanvifen.wisdom.teacher.utils.PermissionUtils;
import com.lanvifen.wisdom.teacher.utils.SpUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

/** J1: the launch, from the launcher intent to the guide, login or main screen. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    private static Activity launch() {
        Application app = RuntimeEnvironment.getApplication();
        // The intent the launcher would send, so the splash sees the same action and categories as
        // a real launch.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
    }

    /** Lets the splash's 2 s wait pass and returns the one screen of the app it opened. */
    private static Intent nextScreen(Activity splash) {
        // Advancing the paused main looper by 2000 ms fires the splash's delayed start; a shorter
        // wait would find no screen yet.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        Intent next = appScreen(splash);
        // A second app screen after the first would mean the delayed start ran twice.
        assertNull("opened twice", appScreen(splash));
        return next;
    }

    /** The next started screen, past the system's permission dialog. */
    private static Intent appScreen(Activity splash) {
        Intent next;
        do {
            next = shadowOf(splash).getNextStartedActivity();
        } while (next != null && next.getComponent() == null);
        return next;
    }

    private static void agreeAndGrant() {
        SpUtils.putBooleanWithSuffix("sp_need_show_privacy_policy", false);
        // With the consent stored and every permission already held, the splash has no request to
        // wait for.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PermissionUtils.locationAndStoragePermissions);
    }

    @Test
    public void firstLaunchAgreesToThePolicyAsksForPermissionsAndOpensTheGuide() {
        Activity splash = launch();
        ShadowActivity.IntentForResult policy = shadowOf(splash).getNextStartedActivityForResult();
        assertEquals(PrivacyPolicyActivity.class.getName(), policy.intent.getComponent().getClassName());
        // The splash starts the policy page with request code 1001; its result is fed back under
        // the same intent below.
        assertEquals(1001, policy.requestCode);
        shadowOf(splash).getNextStartedActivity(); // the same start, in the list of all starts

        Activity page = Robolectric.buildActivity(PrivacyPolicyActivity.class, policy.intent).setup().get();
        // Confirming before the box is ticked must not close the page.
        page.findViewById(R.id.tv_confirm).performClick();
        assertFalse("not agreed yet", page.isFinishing());
        ((CheckBox) page.findViewById(R.id.cb_agree)).setChecked(true);
        page.findViewById(R.id.tv_confirm).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        // Agreeing stores false, which a later launch reads to skip the policy page.
        assertFalse(SpUtils.getBooleanWithSuffix("sp_need_show_privacy_policy", true));

        // Handing the page's OK result back to the splash moves it on to the permission request.
        shadowOf(splash).receiveResult(policy.intent, Activity.RESULT_OK, null);
        ShadowActivity.PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
        assertEquals(10000, request.requestCode);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        // A new int array holds zeros, and PERMISSION_GRANTED is 0, so this reports every
        // requested permission as granted.
        int[] granted = new int[request.requestedPermissions.length];
        splash.onRequestPermissionsResult(10000, request.requestedPermissions, granted);

        assertEquals(GuideActivity.class.getName(), nextScreen(splash).getComponent().getClassName());
    }

    @Test
    public void deniedStorageKeepsTheSplashAndPointsToTheSettings() {
        // Skips the policy page, so the launch goes straight to the permission request.
        SpUtils.putBooleanWithSuffix("sp_need_show_privacy_policy", false);
        Activity splash = launch();
        ShadowActivity.PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
        int[] denied = new int[request.requestedPermissions.length];
        // Every entry is PERMISSION_DENIED, so storage is among the refused permissions.
        java.util.Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        splash.onRequestPermissionsResult(10000, request.requestedPermissions, denied);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // Even after the 2 s wait no screen is started; the splash stays behind the settings
        // dialog.
        assertNull(nextScreen(splash));
    }

    @Test
    public void theGuideIsShownOnceThenLaunchesGoToLoginOrMain() {
        agreeAndGrant();
        Activity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
        // Skipping the guide leads to login, since nobody has logged in yet.
        guide.findViewById(R.id.tv_skip).performClick();
        assertEquals(LoginMainActivity.class.getName(),
                shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
        assertTrue(guide.isFinishing());

        // This launch goes to login rather than the guide, so the guide is shown once; after a
        // login the same launch opens MainActivity.
        assertEquals(LoginMainActivity.class.getName(), nextScreen(launch()).getComponent().getClassName());
        StandIn.login("10001", "5f0c2a9e7b1d4c38");
        assertEquals(MainActivity.class.getName(), nextScreen(launch()).getComponent().getClassName());
    }
}
