/*
 * Opens ResponderActivity for class 101 through an ActivityController, with teacher 10001 logged
 * in to a server that StandIn starts and that keeps the class's race, students and awards. The
 * tests add seats, start the game and then wait in real time while the server releases answers a
 * second apart. They advance the main looper so that the 3-second poll runs, then compare the
 * title, the seats and the server's records. Results arrive off the test thread, so every check of
 * server or screen state goes through StandIn.waitFor.
 */
package com.lanvifen.wisdom.teacher.activity.lesson;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.lanvifen.wisdom.teacher.R;
import com.lanvifen.wisdom.teacher.StandIn;
import com.lanvifen.wisdom.teacher.view.responder.ResponderView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import standin.StandInServer;

/** The quick-answer game for class 101 (teacher 10001): two seats, answers, awards. */
@RunWith(RobolectricTestRunner.class)
public class ResponderActivityTest {

    private StandInServer server;
    /**
     * Kept so that a test can drive the activity's later lifecycle steps, as the leaving check
     * does.
     */
    private ActivityController<ResponderActivity> controller;
    private ResponderActivity activity;

    @Before
    public void setUp() throws Exception {
        server = StandIn.startServer();
        StandIn.login("10001", "5f0c2a9e7b1d4c38");
        controller = Robolectric.buildActivity(ResponderActivity.class, new Intent()
                .putExtra("classId", "101").putExtra("classBag", "5001")).setup();
        activity = controller.get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private JsonObject clazz() {
        // The first class in the server's classes data, which holds the race, the students and the
        // awards that the tests inspect.
        return server.data("classes").getAsJsonObject().getAsJsonArray("classes").get(0).getAsJsonObject();
    }

    private int awarded(int index) {
        return clazz().getAsJsonArray("students").get(index).getAsJsonObject().get("awarded").getAsInt();
    }

    private String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private String title() {
        return text(activity.getWindow().getDecorView(), R.id.tv_title);
    }

    private View seat(int position) {
        // The seat views in ResponderView, indexed in the order the answerers arrived.
        return ((ResponderView) activity.findViewById(R.id.responderView)).getItemViews()[position];
    }

    /** Two seats; 陈晨 answers at once, 邓佳 a second later; the game stops when both are in. */
    private void raceForTwo() throws InterruptedException {
        // One click takes the count from 1 to 2, which the tv_num check confirms.
        activity.findViewById(R.id.btn_add).performClick();
        assertEquals("2", text(activity.getWindow().getDecorView(), R.id.tv_num));
        activity.findViewById(R.id.btn_start).performClick();
        StandIn.waitFor(() -> title().startsWith("已抢"));
        // 邓佳 answers a second after the start; the next poll (every 3 s) brings her in.
        Thread.sleep(1100);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        StandIn.waitFor(() -> "已抢2/2人".equals(title()));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_clear).getVisibility());
        // The race gets a stop entry once every seat is filled and the game has ended on the
        // server.
        StandIn.waitFor(() -> clazz().getAsJsonObject("race").has("stop"));
    }

    @Test
    public void answerersFillTheSeatsAndOneIsAwarded() throws Exception {
        raceForTwo();
        seat(0).findViewById(R.id.fl_award).performClick();
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        RatingBar stars = popup.findViewById(R.id.ratingBar);
        // Calls the listener directly with fromUser set to true, which stands for a one-star tap.
        stars.getOnRatingBarChangeListener().onRatingChanged(stars, 1f, true);
        StandIn.waitFor(() -> "1".equals(text(seat(0), R.id.tv_flags)));
        assertEquals(1, awarded(0));
        assertEquals(3, clazz().getAsJsonArray("awards").get(0).getAsJsonObject().get("typeid").getAsInt());

        // Leaving the game resets it on the server.
        controller.pause().stop().destroy();
        // Destroying the activity must make the server remove the race entry.
        StandIn.waitFor(() -> !clazz().has("race"));
    }

    @Test
    public void theStopReplyBringsWhoAnsweredSinceTheLastPoll() throws Exception {
        // Seven clicks, each followed by 300 ms of looper time, take the seat count from 1 to 8.
        for (int i = 1; i < 8; i++) {
            activity.findViewById(R.id.btn_add).performClick();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        }
        activity.findViewById(R.id.btn_start).performClick();
        // The first poll brings those in so far (one a second of the 6 online).
        StandIn.waitFor(() -> title().matches("已抢[1-5]/8人"));
        // The digit after the two-character "已抢" prefix, so "已抢3/8人" gives 3. This only works
        // while the count is a single digit, which the regex above ensures.
        int polled = title().charAt(2) - '0';
        // One more answers before the next poll, then the teacher stops the game.
        Thread.sleep(1100);
        activity.findViewById(R.id.btn_stop).performClick();
        StandIn.waitFor(() -> clazz().getAsJsonObject("race").has("stop"));
        JsonObject race = clazz().getAsJsonObject("race");
        // One answer at the start and one more each second, capped at the 6 students online. For
        // example, stop minus start of 4200 ms gives 4200 / 1000 + 1 = 5.
        long answered = Math.min(6, (race.get("stop").getAsLong() - race.get("start").getAsLong()) / 1000 + 1);
        assertTrue(answered > polled);
        StandIn.waitFor(() -> ("已抢" + answered + "/8人").equals(title()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        String[] online = {"陈晨", "邓佳", "韩雪", "刘洋", "孙浩", "周婷"};
        // Online students answer in this order, so the first seat beyond those already polled
        // holds online[polled].
        assertEquals(online[polled], text(seat(polled), R.id.tv_name));
    }

    @Test
    public void awardingAllStopsAtEachStudentsLimit() throws Exception {
        raceForTwo();
        activity.findViewById(R.id.btn_award).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        RatingBar stars = dialog.findViewById(R.id.rating_bar);
        stars.getOnRatingBarChangeListener().onRatingChanged(stars, 3f, true);
        dialog.findViewById(R.id.btn_confirm).performClick();

        // 陈晨 0 + 3; 邓佳 3 + 3 stops at 5, so the dialog says some reached the limit.
        StandIn.waitFor(() -> "5".equals(text(seat(1), R.id.tv_flags)));
        assertEquals("3", text(seat(0), R.id.tv_flags));
        assertEquals(3, awarded(0));
        assertEquals(5, awarded(1));
        // The result dialog stays open after confirm, with the limit notice in it.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("奖励成功", text(dialog.getWindow().getDecorView(), R.id.tv_title));
        assertEquals(activity.getString(R.string.wis_award_all_limit),
                text(dialog.getWindow().getDecorView(), R.id.tv_notice));
    }
}
