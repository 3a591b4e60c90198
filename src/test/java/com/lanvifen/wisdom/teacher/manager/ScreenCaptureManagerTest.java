/*
 * Robolectric tests for ScreenCaptureManager's online screen sharing, which pushes the lesson
 * screen as a live stream. The share() helper starts the push, and once it connects,
 * CaptureNetManager reports the play URL to the local server, which keeps it under shares/10001
 * with a swst flag. ScreenCaptureManager keeps the sharing state in static fields such as
 * capturing and pusher, so tearDown stops capture and clears the wisdom.live property before the
 * next test. Time is advanced on the main looper to reach the prompt shown every half hour and the
 * prompt's 30-second countdown.
 */
package com.lanvifen.wisdom.teacher.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.lanvifen.wisdom.teacher.R;
import com.lanvifen.wisdom.teacher.StandIn;
import com.lanvifen.wisdom.teacher.activity.lesson.CaptureDialogActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import standin.StandInServer;

/** Online screen sharing: the live push, swlive on the server, the half-hourly prompt. */
@RunWith(RobolectricTestRunner.class)
public class ScreenCaptureManagerTest {
    private StandInServer server;
    private FragmentActivity lesson;
    /**
     * Collects the event codes passed to onPushError, in the order they arrive.
     */
    private final List<Integer> pushErrors = new ArrayList<>();

    @Before
    public void setUp() throws IOException {
        server = StandIn.startServer();
        StandIn.login("10001", "5f0c2a9e7b1d4c38");
        // A plain FragmentActivity serves as the lesson screen; activities it starts are kept by
        // its shadow, not launched.
        lesson = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        // The static sharing state would outlive the test, so it is stopped here; the property set
        // by aBrokenPushIsNeverAnnounced is cleared after it.
        ScreenCaptureManager.stopCapture(false);
        System.clearProperty("wisdom.live");
        server.stop();
    }

    /** What the lesson screen's share button does: push, and once connected tell the class. */
    private void share() {
        ScreenCaptureManager.startCapture(lesson, "lesson-1001", new ScreenCaptureManager.PushCallback() {
            @Override
            public void onPushConnected(int event, Bundle bundle, String playUrl) {
                // The class is told only after the push connects, so a push that fails leaves
                // nothing on the server.
                new CaptureNetManager(lesson).requestCapture(true, playUrl, true);
            }

            @Override
            public void onPushError(int event, Bundle bundle) {
                pushErrors.add(event);
            }
        });
    }

    private JsonObject recorded() {
        // Gson gives null when the server holds no record for 10001, which the failure tests
        // check.
        return server.data("shares").getAsJsonObject().getAsJsonObject("10001");
    }

    private ActivityController<CaptureDialogActivity> promptAfterHalfAnHour() {
        // Idling 29 minutes first proves the prompt does not come early; the next minute crosses
        // the 30-minute mark.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(29));
        assertNull(shadowOf(lesson).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        // getNextStartedActivity takes the intent off the queue, so a second prompt must be a new
        // start.
        Intent prompt = shadowOf(lesson).getNextStartedActivity();
        assertEquals(CaptureDialogActivity.class.getName(), prompt.getComponent().getClassName());
        // The prompt is built from the intent that was started, so it has the same extras.
        return Robolectric.buildActivity(CaptureDialogActivity.class, prompt).setup();
    }

    private static String toast() {
        // The toast text is read from the tv_toast view inside the toast's view.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_toast)).getText().toString();
    }

    @Test
    public void sharingIsRecordedPromptedAfterHalfAnHourAndStopped() {
        share();
        // capturing turns true only after the push connects and the callback has run.
        StandIn.waitFor(() -> ScreenCaptureManager.capturing);
        assertEquals(1, recorded().get("swst").getAsInt());
        assertEquals("rtmp://127.0.0.1:1935/live/lesson-1001", recorded().get("url").getAsString());

        CaptureDialogActivity prompt = promptAfterHalfAnHour().get();
        // Stop resets swst to 0, closes the prompt and shows "同屏结束" (sharing ended).
        prompt.findViewById(R.id.tv_stop).performClick();
        StandIn.waitFor(() -> !ScreenCaptureManager.capturing);
        assertEquals(0, recorded().get("swst").getAsInt());
        assertTrue(prompt.isFinishing());
        assertEquals("同屏结束", toast());
    }

    @Test
    public void continuingAsksAgainAndAnUnansweredPromptStopsAfterThirtySeconds() {
        share();
        StandIn.waitFor(() -> ScreenCaptureManager.capturing);
        ActivityController<CaptureDialogActivity> first = promptAfterHalfAnHour();
        // Continue closes the prompt but keeps sharing.
        first.get().findViewById(R.id.tv_continue).performClick();
        assertTrue(first.get().isFinishing());
        // The system destroys the finished prompt, which ends its countdown.
        first.pause().stop().destroy();
        assertTrue(ScreenCaptureManager.capturing);

        // A second prompt comes 30 minutes after the first one is answered, so answering restarts
        // the timer.
        CaptureDialogActivity second = promptAfterHalfAnHour().get();
        // Twenty seconds in, the hint reads 9 seconds left; ten more seconds, 30 in all, end the
        // sharing with no answer.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        assertEquals("9秒后自动结束同屏，是否继续同屏授课？",
                ((TextView) second.findViewById(R.id.tv_hint_info)).getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        StandIn.waitFor(() -> !ScreenCaptureManager.capturing);
        assertEquals(0, recorded().get("swst").getAsInt());
    }

    @Test
    public void aBrokenPushIsNeverAnnounced() {
        // Points the push at an http address instead of an rtmp one, so the push never connects.
        System.setProperty("wisdom.live", "http://127.0.0.1/live");
        share();
        StandIn.waitFor(() -> !pushErrors.isEmpty());
        // The first reported event is -1307, and nothing is announced after it.
        assertEquals(-1307, (int) pushErrors.get(0));
        assertFalse(ScreenCaptureManager.capturing);
        assertNull(recorded());
        assertEquals("同屏中断，请检查网络后重试", toast());
    }

    @Test
    public void aRefusedAnnouncementStopsThePush() {
        // Logs in again with a token the server refuses, so the report after the connect fails.
        StandIn.login("10001", "stale-token");
        share();
        StandIn.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("登录已失效，请重新登录", toast());
        assertFalse(ScreenCaptureManager.capturing);
        // After the refusal the static pusher is cleared, so the live push is torn down, not left
        // running.
        assertNull(ReflectionHelpers.getStaticField(ScreenCaptureManager.class, "pusher"));
        assertNull(recorded());
    }
}
