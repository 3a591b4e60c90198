/*
 * Robolectric tests for FlagFragment, the screen where a teacher awards flags to each student of a
 * class. Each test starts the local server, logs in as teacher 10001 and opens the fragment in a
 * bare NetWorkAct host. The fragment gets the students of the server's first class, with two of
 * them offline. The tests tap rows of the fragment's RecyclerView and the popups those taps open.
 * They then check the row on screen and, where an award is made, the server's own record, so each
 * award's request and reply are covered end to end. tearDown stops the server so every test starts
 * from the same data.
 */
package com.lanvifen.wisdom.teacher.fragment.lesson;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.lanvifen.wisdom.teacher.R;
import com.lanvifen.wisdom.teacher.StandIn;
import com.lanvifen.wisdom.teacher.activity.base.NetWorkAct;
import com.lanvifen.wisdom.teacher.adapter.WisFlagStudentAdapter;
import com.lanvifen.wisdom.teacher.data.repository.StudentRepository;
import com.lanvifen.wisdom.teacher.greendao.entity.StudentEntity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;

import me.zhanghai.android.materialratingbar.MaterialRatingBar;
import standin.StandInServer;

/** The flag roster of class 101 (teacher 10001), as the lesson screen hosts it. */
@RunWith(RobolectricTestRunner.class)
public class FlagFragmentTest {

    /** The lesson screen's part here: a network activity holding the fragment. */
    public static class Host extends NetWorkAct {
    }

    /**
     * Started anew for every test; clazz() reads its "classes" data back to see what the
     * fragment's requests changed.
     */
    private StandInServer server;
    /**
     * Set in setUp; a test may replace it through open() when it needs a different starting
     * roster.
     */
    private FlagFragment fragment;

    @Before
    public void setUp() throws Exception {
        // The server is started before login and before the fragment opens, so both find it
        // running.
        server = StandIn.startServer();
        StandIn.login("10001", "5f0c2a9e7b1d4c38");
        // The offline count of 2 is what the "未在线2人" label and the absent-student dialog show in
        // later tests.
        fragment = open(roster(), 2);
    }

    private ArrayList<StudentEntity> roster() {
        // Gson parses the first class's "students" array into StudentEntity[]; each call builds a
        // new ArrayList, so a list the fragment keeps or changes never carries into the next call.
        return new ArrayList<>(Arrays.asList(new Gson().fromJson(clazz().get("students"), StudentEntity[].class)));
    }

    private static FlagFragment open(ArrayList<StudentEntity> roster, int offline) {
        // setup() takes the host through create, start and resume, so the fragment transaction
        // below can commit.
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        FlagFragment flags = FlagFragment.newInstance(roster, offline, "5001", "101");
        // commitNow attaches the fragment at once; the looper idle after it runs posted work such
        // as the list layout, so row() finds view holders.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, flags).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        return flags;
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private JsonObject clazz() {
        // Read again on every call, so it reflects the server's state after any request, for
        // example the "awarded" count of students[1].
        return server.data("classes").getAsJsonObject().getAsJsonArray("classes").get(0).getAsJsonObject();
    }

    private View row(int position) {
        RecyclerView list = fragment.getView().findViewById(R.id.recycler_view);
        // Positions count the section headers as well as students, so the first student sits at 1;
        // a position that is not laid out gives a null holder and fails here.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static View latestPopup() {
        // Every tap opens a new popup, so after a tap the latest one is the popup that tap opened.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return popup.getContentView();
    }

    @Test
    public void ratingAStudentAwardsFlagsUntilTheLimit() {
        // Rows: header C, 陈晨, header D, 邓佳 (3 of 5 flags).
        assertEquals("邓佳", ((TextView) row(3).findViewById(R.id.tv_name)).getText().toString());
        // Tapping the award button opens the star popup for that student.
        row(3).findViewById(R.id.tv_award).performClick();
        MaterialRatingBar stars = latestPopup().findViewById(R.id.ratingBar);
        // 邓佳 holds 3 of 5 flags, so the bar offers the 2 that remain (5 - 3 = 2).
        assertEquals(2, stars.getNumStars());
        // The listener is called directly with fromUser true, as a user picking two stars would.
        stars.getOnRatingBarChangeListener().onRatingChanged(stars, 2f, true);

        // The award is answered asynchronously; the row reads 5 once the reply adds 2 to the 3
        // already held.
        StandIn.waitFor(() -> "5".equals(((TextView) row(3).findViewById(R.id.tv_flags)).getText().toString()));
        ImageView award = latestPopup().findViewById(R.id.iv_award);
        // The popup's image is the two-flag drawable, matching the rating just given.
        assertEquals(R.drawable.flag_add_2, shadowOf(award.getDrawable()).getCreatedFromResId());
        // students[1] is 邓佳 on the server, whose stored count is now 5.
        assertEquals(5, clazz().getAsJsonArray("students").get(1).getAsJsonObject().get("awarded").getAsInt());

        // A second tap at the limit shows the notice ("this student's flags have reached the
        // limit") instead of stars.
        row(3).findViewById(R.id.tv_award).performClick();
        TextView notice = latestPopup().findViewById(R.id.tv_notice);
        assertEquals(View.VISIBLE, notice.getVisibility());
        assertEquals("该学生的彩旗已达上限", notice.getText().toString());
    }

    @Test
    public void anAwardRepliedAfterTheSearchChangedUpdatesItsOwnRow() {
        // Row 1 is 陈晨, the first student after the C header.
        row(1).findViewById(R.id.tv_award).performClick();
        MaterialRatingBar stars = latestPopup().findViewById(R.id.ratingBar);
        // One star is given, and the search below changes the list before the reply comes back.
        stars.getOnRatingBarChangeListener().onRatingChanged(stars, 1f, true);
        // Before the reply, the search shows the six whose pinyin has an "a"; 陈晨 is not among them.
        EditText search = fragment.getView().findViewById(R.id.et_search);
        search.setText("a");
        // Waits for the reply to store 1 flag for 陈晨, looked up by the pinyin "chenchen".
        StandIn.waitFor(() -> StudentRepository.getInstance().searchStudents("chenchen").get(0).getAwarded() == 1);
        RecyclerView list = fragment.getView().findViewById(R.id.recycler_view);
        // While "a" is searched, 陈晨 is not in the adapter's data, so the reply has no row of his
        // on screen and must not write into whichever row now holds his old position.
        for (StudentEntity shown : ((WisFlagStudentAdapter) list.getAdapter()).getData()) {
            assertNotEquals("陈晨", shown.getUsername());
        }
        // Clearing the search brings back the whole roster, where row 1 shows the count the reply
        // stored.
        search.setText("");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1", ((TextView) row(1).findViewById(R.id.tv_flags)).getText().toString());
    }

    @Test
    public void aRosterThatWasEmptyTakesTheClass() {
        // Opens a second fragment with no students and none offline; setStudents then supplies the
        // class afterwards.
        fragment = open(new ArrayList<>(), 0);
        fragment.setStudents(roster(), 2);
        shadowOf(Looper.getMainLooper()).idle();
        // After the new list, row 1 is 陈晨 again, under his header.
        assertEquals("陈晨", ((TextView) row(1).findViewById(R.id.tv_name)).getText().toString());
    }

    @Test
    public void theOfflineLabelFollowsEachNewCount() {
        TextView offline = fragment.getView().findViewById(R.id.tv_offline);
        // The label is read right after setStudents with no looper idle, so the update is
        // synchronous.
        fragment.setStudents(roster(), 0);
        // With 0 offline the label reads "all online" and is disabled, so tapping it opens
        // nothing.
        assertEquals("全部在线", offline.getText().toString());
        assertFalse(offline.isEnabled());
        fragment.setStudents(roster(), 2);
        // With 2 offline it shows the count and becomes tappable.
        assertEquals("未在线2人", offline.getText().toString());
        assertTrue(offline.isEnabled());
    }

    @Test
    public void searchAndTheOfflineListReadTheStoredRoster() {
        ((EditText) fragment.getView().findViewById(R.id.et_search)).setText("chen");
        shadowOf(Looper.getMainLooper()).idle();
        // Search results put 陈晨 at row 0, so the filtered list has no section header in front of
        // him.
        assertEquals("陈晨", ((TextView) row(0).findViewById(R.id.tv_name)).getText().toString());

        TextView offline = fragment.getView().findViewById(R.id.tv_offline);
        assertEquals("未在线2人", offline.getText().toString());
        // Tapping the label opens a dialog of the absent students while a search is active.
        offline.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        RecyclerView absent = dialog.findViewById(R.id.rv_stu);
        // The dialog still lists 2, the count from setUp, not a number taken from the filtered
        // list.
        assertEquals(2, absent.getAdapter().getItemCount());
    }
}
