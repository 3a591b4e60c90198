/*
 * Runs the app update end to end: UpdateManager checks for a version and starts
 * UpdateDialogActivity, whose confirm button downloads the package into StoragePaths.packageDir
 * and, when the file's MD5 matches the server's, starts an install through a content URI. setUp
 * enables Robolectric's real-service binding, starts the server, logs in and deletes any package
 * left behind; tearDown stops the server and clears the property. The tests cover a fresh
 * download, a file on disk with a mismatched MD5, a file that already matches, and DeviceChecker's
 * throttle of automatic checks.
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
import android.view.View;
import android.widget.TextView;

import com.lanvifen.wisdom.teacher.R;
import com.lanvifen.wisdom.teacher.StandIn;
import com.lanvifen.wisdom.teacher.analytics.StoragePaths;
import com.lanvifen.wisdom.teacher.helper.DeviceChecker;
import com.lanvifen.wisdom.teacher.manager.UpdateManager;
import com.lanvifen.wisdom.teacher.utils.Md5Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;

import standin.StandInServer;

/** The app update: check on the stand-in, the dialog, the download, the MD5 checks, the install. */
@RunWith(RobolectricTestRunner.class)
public class UpdateDialogActivityTest {
    /**
     * The hash the downloaded package is expected to have, compared with Md5Utils' hash of the
     * file.
     */
    private static final String SERVER_MD5 = "f1966c5e7d3eb4a1a222b52730e57843";
    private StandInServer server;
    private Application app;
    /**
     * The one package path that the download writes and the existing-file tests prepare.
     */
    private final File apk = new File(StoragePaths.packageDir, "wistea.apk");

    @Before
    public void setUp() throws Exception {
        // The property is process-wide, so tearDown clears it; while set, services the update flow
        // binds to run rather than only being recorded.
        System.setProperty("robolectric.bindRealServices", "true");
        server = StandIn.startServer();
        StandIn.login("1001", "tok-1");
        app = RuntimeEnvironment.getApplication();
        // Removes a package left by an earlier test, so each starts without a file on disk unless
        // it writes one.
        apk.delete();
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty("robolectric.bindRealServices");
    }

    /** Checks for an update as the settings screen does and opens the dialog it starts. */
    private UpdateDialogActivity checkAndOpenDialog() {
        // The dialog is started from this host, so its intent is read from the host's shadow.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        new UpdateManager(host, false).checkUpdate();
        // The check answers asynchronously, so the test waits until the host has started something
        // before taking it.
        StandIn.waitFor(() -> shadowOf(host).peekNextStartedActivity() != null);
        Intent intent = shadowOf(host).getNextStartedActivity();
        return Robolectric.buildActivity(UpdateDialogActivity.class, intent).setup().get();
    }

    private Intent nextInstall() {
        Intent intent = shadowOf(app).getNextStartedActivity();
        // Only ACTION_VIEW starts count as installs; any other start is still taken off the queue
        // and gives null.
        return intent != null && Intent.ACTION_VIEW.equals(intent.getAction()) ? intent : null;
    }

    private static void write(File file, String text) throws Exception {
        // mkdirs makes sure the package directory exists before the file is written.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes("UTF-8"));
        }
    }

    @Test
    public void newerVersionIsDownloadedCheckedAndInstalled() {
        UpdateDialogActivity dialog = checkAndOpenDialog();
        // The version text comes from the server's update data.
        assertEquals("V3.1.0", ((TextView) dialog.findViewById(R.id.tv_version)).getText().toString());
        dialog.findViewById(R.id.btn_confirm).performClick();
        // The file appearing marks the download as done; the install start is read after it.
        StandIn.waitFor(() -> apk.isFile());
        Intent install = nextInstall();
        assertEquals(SERVER_MD5, Md5Utils.md5OfFile(apk));
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("content://com.lanvifen.wisdom.teacher.fileprovider/wistea/package/wistea.apk",
                install.getData().toString());
        // The read grant lets the installer open the content URI.
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void packageWithAnotherMd5IsNeverInstalled() throws Exception {
        // Changes the first version entry's MD5 so that neither the old file nor the fresh
        // download can match.
        server.data("update").getAsJsonObject().getAsJsonArray("versions").get(0).getAsJsonObject()
                .addProperty("md5", "00000000000000000000000000000000");
        write(apk, "an older download");
        UpdateDialogActivity dialog = checkAndOpenDialog();
        dialog.findViewById(R.id.btn_confirm).performClick();
        // the file on disk is not offered: it is downloaded anew, and the download is discarded
        assertNull(ShadowDialog.getLatestDialog());
        // The failure view shows asynchronously, once the download has been checked and rejected.
        StandIn.waitFor(() -> dialog.findViewById(R.id.ll_failure).getVisibility() == View.VISIBLE);
        // The rejected download is deleted and no install is started; the retry button is offered
        // instead.
        assertFalse(apk.exists());
        assertNull(nextInstall());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.tv_retry_down).getVisibility());
    }

    @Test
    public void downloadedPackageWithTheServersMd5IsOfferedForInstall() throws Exception {
        // Puts a copy of the served package on disk before the check, so the flow finds a file
        // already there.
        write(apk, new String(Files.readAllBytes(server.file("files/wistea.apk").toPath()), "UTF-8"));
        UpdateDialogActivity dialog = checkAndOpenDialog();
        dialog.findViewById(R.id.btn_confirm).performClick();
        // Confirming the prompt that offers the file on disk installs it without a download and
        // closes the dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
        assertEquals("application/vnd.android.package-archive", nextInstall().getType());
        assertTrue(dialog.isFinishing());
    }

    @Test
    public void automaticChecksAreThrottledAndStopOnceTheUserPutsTheUpdateOff() {
        // The first check is allowed and an immediate second one is not; after 31 minutes it is
        // allowed again, and once the update is cancelled it stays off even past the window.
        assertTrue(DeviceChecker.isUpdateRequired());
        assertFalse(DeviceChecker.isUpdateRequired());
        ShadowSystemClock.advanceBy(Duration.ofMinutes(31));
        assertTrue(DeviceChecker.isUpdateRequired());
        ShadowSystemClock.advanceBy(Duration.ofMinutes(31));
        DeviceChecker.onUpdateCancelled();
        assertFalse(DeviceChecker.isUpdateRequired());
    }
}
