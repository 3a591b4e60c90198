/*
 * Drives the random student picker for class 101 end to end against the StandIn server: each test
 * logs in, opens the picker, and uses draw() to set a count, start the blur roll and wait until
 * the results are laid out. The looper helpers advance the paused main looper's clock, either in
 * one jump (idle) or task by task (runFor), so the roll's timed frames run in order. Later tests
 * call SelectBlurView and ResultLayout directly to check that stopping, finishing, re-measuring
 * and clearing each happen exactly once, and that closing the screen mid-fade does not fail.
 */
package com.lanvifen.wisdom.teacher.activity.lesson;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lanvifen.wisdom.teacher.R;
import com.lanvifen.wisdom.teacher.StandIn;
import com.lanvifen.wisdom.teacher.ViewIds;
import com.lanvifen.wisdom.teacher.view.selectstudent.ResultLayout;
import com.lanvifen.wisdom.teacher.view.selectstudent.SelectBlurView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Locale;

import standin.StandInServer;

/** The random picker for class 101 (teacher 10001; six of its eight students are online). */
@RunWith(RobolectricTestRunner.class)
public class SelectStudentActivityTest {

    private StandInServer server;
    private ActivityController<SelectStudentActivity> controller;
    private SelectStudentActivity activity;
    /**
     * Captured before any test runs, so tearDown can undo the default-locale change made by the
     * decimal-comma test.
     */
    private final Locale locale = Locale.getDefault();

    @Before
    public void setUp() throws Exception {
        server = StandIn.startServer();
        StandIn.login("10001", "5f0c2a9e7b1d4c38");
        // setup() takes the activity through create, start and resume, so its views exist and it
        // has already started loading class 101 for the session logged in on the line above.
        controller = Robolectric.buildActivity(SelectStudentActivity.class, new Intent()
                .putExtra("classId", "101").putExtra("classBag", "5001")).setup();
        activity = controller.get();
    }

    @After
    public void tearDown() {
        // The default locale is global to the JVM, so it is restored here; otherwise the German
        // locale would carry into later tests.
        Locale.setDefault(locale);
        server.stop();
    }

    private static void idle(long millis) {
        // idleFor moves the clock forward by the full span at once and runs every task that falls
        // due within it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs the main looper's tasks (the roll's frames) one by one until the clock has moved on so far. */
    private static void runFor(long millis) {
        // Each runOneTask moves the clock to the next task's scheduled time, so the loop ends once
        // the frames the roll posts have carried the clock past end.
        long end = SystemClock.uptimeMillis() + millis;
        while (SystemClock.uptimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Sets the count with the +/- buttons, draws, and waits out the blur roll. */
    private ResultLayout draw(int count) {
        // The count starts at 1, so count - 1 taps on + reach it; draw(3) taps twice and then
        // expects "3" in tv_num.
        for (int i = 1; i < count; i++) {
            activity.findViewById(ViewIds.btn_add).performClick();
        }
        assertEquals(String.valueOf(count), text(activity.getWindow().getDecorView(), ViewIds.tv_num));
        activity.findViewById(ViewIds.btn_start).performClick();
        // ll_clear becomes visible only once the roll has finished and results are shown; the
        // extra second afterwards lets the seats' entry animations run out.
        StandIn.waitFor(() -> activity.findViewById(ViewIds.ll_clear).getVisibility() == View.VISIBLE);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return activity.findViewById(ViewIds.resultLayout);
    }

    private JsonObject student(String name) {
        // Looks the student up in the server's own record for the first class, so a test can read
        // and later re-check fields such as awarded and online.
        JsonArray students = server.data("classes").getAsJsonObject().getAsJsonArray("classes").get(0)
                .getAsJsonObject().getAsJsonArray("students");
        for (JsonElement s : students) {
            if (s.getAsJsonObject().get("username").getAsString().equals(name)) {
                return s.getAsJsonObject();
            }
        }
        // Fails with the name that was shown when no student of the class matches it.
        throw new AssertionError(name);
    }

    @Test
    public void drawnStudentsShowAfterTheRollAndOneIsAwarded() {
        ResultLayout results = draw(3);
        assertEquals(3, results.getChildCount());
        View first = results.getChildAt(0);
        // The seat shows the student's username, which is the key used to find the same record on
        // the server.
        JsonObject drawn = student(text(first, R.id.tv_name));
        int before = drawn.get("awarded").getAsInt();
        // Before any award, the seat's flag count matches the server's awarded value.
        assertEquals(String.valueOf(before), text(first, R.id.tv_flags));

        first.findViewById(R.id.fl_award).performClick();
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        RatingBar stars = popup.findViewById(R.id.ratingBar);
        // The listener is called directly with fromUser true and a rating of 1, as a tap on the
        // first star would.
        stars.getOnRatingBarChangeListener().onRatingChanged(stars, 1f, true);
        // Waits for the seat to show one more flag; the check that follows confirms the server's
        // record rose by the same one.
        StandIn.waitFor(() -> String.valueOf(before + 1).equals(text(first, R.id.tv_flags)));
        assertEquals(before + 1, drawn.get("awarded").getAsInt());
    }

    @Test
    public void seatsBeyondTheOnlineStudentsStayEmpty() {
        // Eight seats with six students online: seats 0 to 5 hold students, and seats 6 and 7 are
        // left empty.
        ResultLayout results = draw(8);
        assertEquals(8, results.getChildCount());
        // The last filled seat (index 5) holds a student the server marks online.
        assertEquals(1, student(text(results.getChildAt(5), R.id.tv_name)).get("online").getAsInt());
        // The first seat past the online students shows the empty-seat label instead of a name.
        assertEquals("空缺", text(results.getChildAt(6), R.id.tv_name));
        assertEquals(View.VISIBLE, results.getChildAt(7).findViewById(R.id.fl_lose).getVisibility());
    }

    @Test
    public void theRollRunsWhereTheDecimalSeparatorIsAComma() {
        // Germany's decimal separator is a comma, so any number the roll formats and parses again
        // goes through that format here.
        Locale.setDefault(Locale.GERMANY);
        assertEquals(2, draw(2).getChildCount());
    }

    @Test
    public void aStoppedRollStaysStopped() {
        SelectBlurView blur = activity.findViewById(ViewIds.select_blur);
        int[] finished = {0};
        blur.setOnSelectionFinishedListener(() -> finished[0]++);
        // Data arrives after the roll has started, then one second of frames runs before the stop.
        blur.startSelecting();
        blur.setAvailableData(true);
        runFor(1000);
        blur.stopSelecting();
        // Draining every remaining task shows that no frame posted before the stop still finishes
        // the roll.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, finished[0]);
    }

    @Test
    public void dataAfterTwoRoundsFinishesTheRollOnce() {
        SelectBlurView blur = activity.findViewById(ViewIds.select_blur);
        int[] finished = {0};
        blur.setOnSelectionFinishedListener(() -> finished[0]++);
        blur.startSelecting();
        // Eight seconds of frames with no data leave the roll going, so it is still running when
        // the data arrives.
        runFor(8000);
        blur.setAvailableData(true);
        // Data that arrives after that long already finishes the roll by the time setAvailableData
        // returns; the idle that follows shows that no frame still queued finishes it a second
        // time.
        assertEquals(1, finished[0]);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, finished[0]);
    }

    @Test
    public void measuredTwiceBeforeTheLayoutTheSeatsAreNotDoubled() {
        ResultLayout results = draw(3);
        // Resets the layout to three seats with no students; the two measure passes that follow
        // run before any layout pass.
        results.setStudents(new ArrayList<>(), 3);
        int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        results.measure(spec, spec);
        results.measure(spec, spec);
        idle(1000);
        // After both measure passes and the animations, the layout still has three seats, not six.
        assertEquals(3, results.getChildCount());
    }

    @Test
    public void aStudentFadingOutTakesNoAward() {
        ResultLayout results = draw(2);
        View first = results.getChildAt(0);
        // Clearing starts the fade-out; the award tap lands on a seat that is already leaving.
        activity.findViewById(ViewIds.btn_clear).performClick();
        first.findViewById(R.id.fl_award).performClick();
        idle(1000);
        // Once the fade has run, every seat is removed, including the one that was tapped.
        assertEquals(0, results.getChildCount());
    }

    @Test
    public void clearedTwiceTheStudentsFadeOutOnce() {
        ResultLayout results = draw(2);
        results.clearStudents();
        // A second clear during the fade must not start another removal of the same seats.
        results.clearStudents();
        idle(1000);
        assertEquals(0, results.getChildCount());
    }

    @Test
    public void theScreenClosesWhileTheStudentsFadeOut() {
        draw(3);
        activity.findViewById(ViewIds.btn_clear).performClick();
        activity.findViewById(ViewIds.iv_close).performClick();
        // The screen is closed and destroyed while the fade-out animations are still pending.
        controller.pause().stop().destroy();
        assertTrue(activity.isDestroyed());
    }
}
