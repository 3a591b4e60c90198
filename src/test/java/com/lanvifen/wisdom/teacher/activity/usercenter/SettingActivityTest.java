/*
 * Tests the settings screen's cache clearing, privacy link and logout. Files are placed under
 * StoragePaths folders and the app's cache before the screen opens, so it shows a size other than
 * 0.0B. The clear helper taps a row, confirms the dialog, waits for the condition that marks the
 * clearing thread's end, and then lets the screen's 2 s finish run. The last test checks that
 * logging out removes the token locally and that the logout also changes the token stored on the
 * server.
 */
package com.lanvifen.wisdom.teacher.activity.usercenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.lanvifen.wisdom.teacher.R;
import com.lanvifen.wisdom.teacher.StandIn;
import com.lanvifen.wisdom.teacher.activity.base.BaseLanvifenWebViewAct;
import com.lanvifen.wisdom.teacher.analytics.StoragePaths;
import com.lanvifen.wisdom.teacher.db.dao.CourseDatabase;
import com.lanvifen.wisdom.teacher.greendao.entity.CourseEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.concurrent.Callable;

import standin.StandInServer;

/** Settings: clearing the caches (all, or the offline packages on a device login), privacy and logging out. */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    private static File fileIn(String dir) throws IOException {
        File file = new File(dir, "f.bin");
        file.getParentFile().mkdirs();
        // Writes 2048 zero bytes, creating any missing folders, so every folder has content that
        // counts towards the shown size.
        java.nio.file.Files.write(file.toPath(), new byte[2048]);
        return file;
    }

    private static String text(SettingActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Taps the row, confirms the dialog, waits for the clearing thread's last step, then the 2 s finish. */
    private static void clear(SettingActivity activity, int row, Callable<Boolean> cleared) {
        // The tap only opens a confirm dialog; clearing starts from its confirm button.
        activity.findViewById(row).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
        // Clearing runs off the main thread, so the test polls the condition instead of idling.
        StandIn.waitFor(cleared);
        // The size label is refreshed during these 2 s of looper time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    @Test
    public void clearCacheEmptiesTheFoldersItNamesAndKeepsOfflinePackages() throws Exception {
        StandIn.login("10001", "t");
        String[] dirs = {StoragePaths.packageDir, StoragePaths.imagesDir, StoragePaths.soundDir,
                StoragePaths.videoDir, StoragePaths.tempDir};
        // One file in each folder the clear-cache action is expected to remove.
        for (String dir : dirs) fileIn(dir);
        File internal = fileIn(RuntimeEnvironment.getApplication().getCacheDir().getPath());
        // Offline packages sit outside what clear-cache removes and must survive it.
        File offline = fileIn(StoragePaths.offpkgDir);
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // A normal login hides the offline-cache row.
        assertEquals(View.GONE, activity.findViewById(R.id.ll_clear_offline_cache).getVisibility());
        assertNotEquals("0.0B", text(activity, R.id.tv_cache));

        // The internal cache file is the last item removed, so its absence means the clearing is
        // done.
        clear(activity, R.id.ll_clear_cache, () -> !internal.exists());
        // Each folder is removed, not just emptied.
        for (String dir : dirs) assertFalse(dir, new File(dir).exists());
        assertFalse(internal.exists());
        assertTrue(offline.exists());
        assertEquals("0.0B", text(activity, R.id.tv_cache));

        // With nothing left to clear, a second tap shows a toast instead of the dialog.
        activity.findViewById(R.id.ll_clear_cache).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.setting_no_cache), ((TextView) ShadowToast.getLatestToast()
                .getView().findViewById(R.id.tv_toast)).getText());
    }

    @Test
    public void deviceLoginClearsTheOfflinePackagesAndCannotLogOut() throws Exception {
        StandIn.login("10002", "t");
        // Writes 1 under sp_login_type directly in the user prefs, which puts the screen in the
        // device-login mode this test covers.
        RuntimeEnvironment.getApplication().getSharedPreferences("sp_ek_wisdom_user_data",
                Context.MODE_PRIVATE).edit().putInt("sp_login_type", 1).commit();
        File pkg = fileIn(StoragePaths.offpkgDir);
        File ppt = fileIn(StoragePaths.pptDir);
        CourseEntity course = new CourseEntity();
        course.setId(7);
        // A saved course row, which clearing the offline cache must delete as well.
        CourseDatabase.getInstance().save(course);
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // A device login hides the logout button.
        assertEquals(View.GONE, activity.findViewById(R.id.tv_exit).getVisibility());

        clear(activity, R.id.ll_clear_offline_cache,
                () -> CourseDatabase.getInstance().queryAll().isEmpty());
        assertFalse(pkg.exists());
        // The package file is removed but its folder remains a directory.
        assertTrue(new File(StoragePaths.offpkgDir).isDirectory());
        // The ppt folder itself is removed.
        assertFalse(ppt.getParentFile().exists());
        assertEquals("0.0B", text(activity, R.id.tv_offline_cache));
    }

    @Test
    public void logOutEndsTheSessionAndOpensTheLoginScreen() throws Exception {
        // Only this test needs the server; the finally block stops it even if an assertion fails.
        StandInServer server = StandIn.startServer();
        try {
            JsonObject teacher = server.data("accounts").getAsJsonObject().getAsJsonArray("teachers")
                    .get(0).getAsJsonObject();
            String token = teacher.get("token").getAsString();
            // Logs in with the first teacher's uid and token as the server knows them, so the
            // logout request is accepted.
            StandIn.login(teacher.get("uid").getAsString(), token);
            SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
            activity.findViewById(R.id.ll_privacy_policy).performClick();
            Intent privacy = shadowOf(activity).getNextStartedActivity();
            assertEquals(BaseLanvifenWebViewAct.class.getName(), privacy.getComponent().getClassName());
            // The privacy row opens the web view screen on the privacy policy page.
            assertTrue(privacy.getStringExtra("url").endsWith("/privacypolicy.html"));
            activity.findViewById(R.id.tv_exit).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();

            // Confirming the logout removes the token from the user prefs.
            assertFalse(activity.getSharedPreferences("sp_ek_wisdom_user_data", Context.MODE_PRIVATE)
                    .contains("sp_user_token"));
            Intent login = shadowOf(activity).getNextStartedActivity();
            assertEquals("com.lanvifen.wisdom.teacher.activity.login.LoginMainActivity",
                    login.getComponent().getClassName());
            // The server changes this teacher's token once it has handled the logout; waiting on
            // that shows the request reached it.
            StandIn.waitFor(() -> !token.equals(teacher.get("token").getAsString()));
        } finally {
            server.stop();
        }
    }
}
