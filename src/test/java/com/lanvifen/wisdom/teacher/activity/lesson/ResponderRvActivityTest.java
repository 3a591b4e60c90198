/*
 * Runs the card-grid version of the quick-answer game for class 101 against a server that StandIn
 * starts inside the test, with teacher 10001 logged in. One added seat makes two cards. After the
 * start, a real one-second sleep plus three seconds of looper time lets the second answer arrive
 * through the next poll. A single card is then awarded through its popup, and the remaining award
 * goes through the award-all dialog, with each step checked against the cards and the server's
 * student records. The card's award button is reached by a touch sent through the RecyclerView,
 * because the adapter handles child clicks there.
 */
package com.lanvifen.wisdom.teacher.activity.lesson;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.lanvifen.wisdom.teacher.R;
import com.lanvifen.wisdom.teacher.StandIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import standin.StandInServer;

/** The card version of the quick-answer game: the grid fills card by card, then one is awarded. */
@RunWith(RobolectricTestRunner.class)
public class ResponderRvActivityTest {

    private StandInServer server;

    /**
     * The server is started inside the test, not in a Before method, so it is stopped here.
     */
    @After
    public void tearDown() {
        server.stop();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** A tap on a card's view, as a finger gives it to the list (the adapter's child clicks). */
    private static void tap(RecyclerView list, View child) {
        int[] at = new int[2];
        int[] origin = new int[2];
        child.getLocationOnScreen(at);
        list.getLocationOnScreen(origin);
        // dispatchTouchEvent on the list expects coordinates in the list's own space. For example,
        // a child at (300,120) that is 80 by 40, in a list at (100,100), gives x = 240 and y = 40.
        float x = at[0] - origin[0] + child.getWidth() / 2f;
        float y = at[1] - origin[1] + child.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // The UP event comes 50 ms after DOWN at the same point, so the list sees a tap and not a
        // drag.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void cardsFillAsStudentsAnswerAndOneIsAwarded() throws Exception {
        server = StandIn.startServer();
        StandIn.login("10001", "5f0c2a9e7b1d4c38");
        ResponderRvActivity activity = Robolectric.buildActivity(ResponderRvActivity.class, new Intent()
                .putExtra("classId", "101").putExtra("classBag", "5001")).setup().get();
        View screen = activity.getWindow().getDecorView();
        RecyclerView cards = activity.findViewById(R.id.recyclerView);
        activity.findViewById(R.id.btn_add).performClick();
        // One click gives two cards, one for each seat.
        assertEquals(2, cards.getAdapter().getItemCount());

        activity.findViewById(R.id.btn_start).performClick();
        StandIn.waitFor(() -> text(screen, R.id.tv_title).startsWith("已抢"));
        // 邓佳 answers a second after the start; the next poll (every 3 s) brings her in.
        Thread.sleep(1100);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        StandIn.waitFor(() -> "已抢2/2人".equals(text(screen, R.id.tv_title)));
        // The second card is filled from the second answer once the later poll brings it in.
        StandIn.waitFor(() -> "邓佳".equals(text(cards.getChildAt(1), R.id.tv_name)));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_clear).getVisibility());

        // 邓佳 holds 3 of 5 flags: two stars are offered, both given.
        tap(cards, cards.getChildAt(1).findViewById(R.id.tv_award));
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        RatingBar stars = popup.findViewById(R.id.ratingBar);
        // The popup offers only the flags still open below the limit of 5, which is 5 − 3 = 2 for
        // this student.
        assertEquals(2, stars.getNumStars());
        stars.getOnRatingBarChangeListener().onRatingChanged(stars, 2f, true);
        StandIn.waitFor(() -> "5".equals(text(cards.getChildAt(1), R.id.tv_flags)));
        JsonArray students = server.data("classes").getAsJsonObject().getAsJsonArray("classes").get(0)
                .getAsJsonObject().getAsJsonArray("students");
        assertEquals(5, students.get(1).getAsJsonObject().get("awarded").getAsInt());

        // The game stopped once: awarding all gives each responder one flag, once (邓佳 is full).
        activity.findViewById(R.id.btn_award).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        RatingBar all = dialog.findViewById(R.id.rating_bar);
        all.getOnRatingBarChangeListener().onRatingChanged(all, 1f, true);
        dialog.findViewById(R.id.btn_confirm).performClick();
        JsonObject chen = students.get(0).getAsJsonObject();
        // The test waits until the first student has any flag, then asserts exactly 1, so the
        // award was given once only.
        StandIn.waitFor(() -> chen.get("awarded").getAsInt() > 0);
        assertEquals(1, chen.get("awarded").getAsInt());
    }
}
