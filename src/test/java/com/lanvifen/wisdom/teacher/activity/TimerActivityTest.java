/*
 * Tests TimerActivity in the modes chosen by the timer_extra_type extra: 0 sets a time on the
 * wheels and 1 shows the running countdown that turns into the alarm. The lesson test also sees
 * mode 2, used when the time-up itself opens the screen. Time passes only when the paused main
 * looper is idled, so every displayed time in the assertions follows from the idle calls. The
 * second test starts the app-wide timer on MyApplication and checks that an open timer screen
 * takes the time-up instead of a second screen opening.
 */
package com.lanvifen.wisdom.teacher.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.lanvifen.libwheel.view.WheelView;
import com.lanvifen.wisdom.teacher.MyApplication;
import com.lanvifen.wisdom.teacher.R;
import com.lanvifen.wisdom.teacher.activity.lesson.LectureActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;

/** The class timer: choose a time on the wheels, watch it count down, one alarm at the end. */
@RunWith(RobolectricTestRunner.class)
public class TimerActivityTest {

    @Before
    public void alarmSoundIsPlayable() {
        // Robolectric's media player fails on a data source it has no info for; here every source
        // gets a 1000 ms duration and no preparation delay, so the alarm sound can play.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    private static TimerActivity open(int type) {
        return Robolectric.buildActivity(TimerActivity.class,
                new Intent().putExtra("timer_extra_type", type)).setup().get();
    }

    private static void idle(long seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** A tap on the wheel's row just below the centre (as a finger would). */
    private static void tapRowBelow(WheelView wheel) {
        // The offset from the centre is the sp_32 dimension in pixels times 1.88, which lands the
        // tap on the row below the centre.
        float row = wheel.getResources().getDimensionPixelSize(R.dimen.sp_32) * 1.88f;
        long now = SystemClock.uptimeMillis();
        float x = wheel.getWidth() / 2f;
        float y = wheel.getHeight() / 2f + row;
        wheel.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // A down and an up 50 ms apart at one spot read as a tap, not a drag or fling.
        wheel.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void chosenTimeCountsDownThenTheAlarmShows() {
        TimerActivity setting = open(0);
        WheelView seconds = setting.findViewById(R.id.wheel_second);
        TextView confirm = setting.findViewById(R.id.tv_confirm);
        assertFalse(confirm.isEnabled());

        tapRowBelow(seconds);
        // The wheel scrolls to the tapped row over time, so a second passes before its item is
        // read.
        idle(1);
        // The seconds wheel moved by one row, and a non-zero time enables confirm.
        assertEquals(1, seconds.getCurrentItem());
        assertTrue(confirm.isEnabled());
        confirm.performClick();
        assertTrue(setting.isFinishing());

        TimerActivity running = open(1);
        TextView time = running.findViewById(R.id.tv_time);
        idle(1);
        // One second into the countdown four seconds are left; the five further seconds below run
        // past the end.
        assertEquals("00:00:04", time.getText().toString());
        idle(5);
        // The alarm state shows the hint, hides cancel and relabels confirm 知道了.
        assertEquals(View.VISIBLE, running.findViewById(R.id.tv_notify_hint).getVisibility());
        assertEquals(View.GONE, running.findViewById(R.id.tv_cancel).getVisibility());
        assertEquals("知道了", ((TextView) running.findViewById(R.id.tv_confirm)).getText().toString());
    }

    @Test
    public void timeUpOverTheLessonShowsOneAlarm() {
        String lesson = "{\"title\":\"春晓\",\"classId\":\"101\",\"classBag\":\"101_301\",\"lessonStatus\":1,\"list\":[]}";
        LectureActivity lecture = Robolectric.buildActivity(LectureActivity.class,
                new Intent().putExtra("jsonData", lesson)).setup().get();
        // Starts the app-wide timer with 3000 and 1000; it advances with the looper idles below,
        // not on its own.
        MyApplication.getInstance().startTimer(3000, 1000);
        idle(1);
        lecture.findViewById(R.id.iv_tools).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.tv_alarm).performClick();
        Intent tool = shadowOf(lecture).getNextStartedActivity();
        // The lesson's tools menu opens the timer screen in running mode 1.
        assertEquals(1, tool.getIntExtra("timer_extra_type", -1));

        // The open timer screen turns into the alarm; the lesson opens no second one.
        TimerActivity running = Robolectric.buildActivity(TimerActivity.class, tool).setup().get();
        // Three seconds pass the time-up while the timer screen is open.
        idle(3);
        assertEquals(View.VISIBLE, running.findViewById(R.id.tv_notify_hint).getVisibility());
        // The open timer screen took the alarm, so the lesson started no second screen.
        assertNull(shadowOf(lecture).getNextStartedActivity());

        // Once it is closed, the next time up opens the alarm screen.
        running.findViewById(R.id.tv_confirm).performClick();
        // The cancelled result tells the lesson its timer screen is closed, so the next time-up is
        // its to handle.
        shadowOf(lecture).receiveResult(tool, Activity.RESULT_CANCELED, null);
        MyApplication.getInstance().startTimer(1000, 1000);
        idle(2);
        // With no timer screen open, the time-up starts one itself in mode 2.
        assertEquals(2, shadowOf(lecture).getNextStartedActivity().getIntExtra("timer_extra_type", -1));
    }
}
