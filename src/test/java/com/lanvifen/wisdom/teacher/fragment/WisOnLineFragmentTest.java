/*
 * Exercises the online tab in OnlineHostActivity against the local API server: browsing books,
 * units and pages of lessons, starting and continuing lessons, update prompts, package downloads
 * and the no-network view. open waits for the first lessons to reach CourseAdapter, and most steps
 * then poll with waitFor because every list and dialog fills asynchronously. Lessons started for
 * result are checked through their masked request code and jsonData extra. Downloads are checked
 * through the course table and an MD5 of the saved zip. A test can wrap a server route, as the
 * page-retry test does.
 */
package com.lanvifen.wisdom.teacher.fragment;

import static com.lanvifen.wisdom.teacher.StandIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.lanvifen.dataparser.json.JsonHelper;
import com.lanvifen.http.okgoclient.ConfigManager;
import com.lanvifen.libwheel.view.WheelView;
import com.lanvifen.wisdom.teacher.R;
import com.lanvifen.wisdom.teacher.StandIn;
import com.lanvifen.wisdom.teacher.activity.UpdateDialogActivity;
import com.lanvifen.wisdom.teacher.activity.lesson.LectureActivity;
import com.lanvifen.wisdom.teacher.adapter.main.CourseAdapter;
import com.lanvifen.wisdom.teacher.db.dao.CourseDatabase;
import com.lanvifen.wisdom.teacher.entity.UpdateEntity;
import com.lanvifen.wisdom.teacher.entity.main.BookEntity;
import com.lanvifen.wisdom.teacher.entity.main.CategoryEntity;
import com.lanvifen.wisdom.teacher.greendao.entity.CourseEntity;
import com.lanvifen.wisdom.teacher.helper.CacheInitializer;
import com.lanvifen.wisdom.teacher.manager.BookSelector;
import com.lanvifen.wisdom.teacher.utils.SpUtils;
import com.lanvifen.wisdom.teacher.view.dialog.ClassSelectDialog;
import com.lanvifen.wisdom.teacher.view.dialog.CommonPicDialog;
import com.lanvifen.wisdom.teacher.view.dialog.SelectBookDialog;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import standin.StandInServer;

/** The online tab: browsing a book's units and lessons, starting a lesson, downloading packages. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp")
public class WisOnLineFragmentTest {
    private StandInServer server;
    /**
     * Built by open or by the no-network test. Tests that pause, resume or destroy the activity
     * drive its lifecycle through this.
     */
    private ActivityController<OnlineHostActivity> controller;
    private OnlineHostActivity host;

    @Before
    public void setUp() throws Exception {
        server = StandIn.startServer();
        StandIn.login("10001", "5f0c2a9e7b1d4c38");
        // The course table is emptied so download tests start with no rows for 5001 or 5002.
        CourseDatabase.getInstance().clearAll();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void open() {
        controller = Robolectric.buildActivity(OnlineHostActivity.class).setup();
        host = controller.get();
        // Returning only once lessons are shown lets each test read rows straight away.
        waitFor(() -> courses().getData().size() > 0);
    }

    private CourseAdapter courses() {
        return (CourseAdapter) ((RecyclerView) host.findViewById(R.id.rv_course)).getAdapter();
    }

    private View row(int position, int viewId) {
        // Yields null until the row at that position is bound, so callers poll before clicking.
        return courses().getViewByPosition(position, viewId);
    }

    private String text(View view) {
        // Unlike the offline test's helper, this one is not null-safe, so pass only views already
        // known to exist.
        return ((TextView) view).getText().toString();
    }

    private <T extends Dialog> T dialog(Class<T> type) {
        waitFor(() -> type.isInstance(ShadowDialog.getLatestDialog()) && ShadowDialog.getLatestDialog().isShowing());
        return type.cast(ShadowDialog.getLatestDialog());
    }

    private ShadowActivity.IntentForResult lecture() {
        waitFor(() -> shadowOf(host).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(LectureActivity.class.getName(), started.intent.getComponent().getClassName());
        // The support library keeps the fragment index in the upper 16 bits of a fragment's
        // request code, and masking leaves the fragment's own code.
        assertEquals(10002, started.requestCode & 0xffff);
        return started;
    }

    private void chooseTheSecondBook() {
        host.findViewById(R.id.tv_book_info).performClick();
        SelectBookDialog picker = dialog(SelectBookDialog.class);
        WheelView books = picker.findViewById(R.id.wheel_book);
        // The wheel takes the second book once the category's books have arrived.
        waitFor(() -> {
            // setCurrentItem is retried inside the poll because the wheel cannot hold item 1 until
            // the category's books have loaded. Until then the check fails and the wait goes on.
            books.setCurrentItem(1);
            return books.getCurrentItem() == 1;
        });
        picker.findViewById(R.id.tv_confirm).performClick();
    }

    @Test
    public void changingTheBookShowsItsUnitsAndAllPagesOfLessons() {
        open();
        TextView bookInfo = host.findViewById(R.id.tv_book_info);
        assertEquals("人教版七年级上册", text(bookInfo));
        chooseTheSecondBook();

        // Lessons arrive in pages, so 4 entries mean every page of the book's first unit loaded,
        // with the unit summary last at index 3.
        waitFor(() -> "人教版七年级下册".equals(text(bookInfo)) && courses().getData().size() == 4);
        assertEquals("相交线（第1课时）", courses().getData().get(0).getName());
        assertEquals("相交线 单元小结", courses().getData().get(3).getName());
    }

    /** Opens the picker as the book label does with the given selection, once every answer is in. */
    private SelectBookDialog pick(String categoryJson, BookEntity book, List<String> chosen) {
        // chosen::add collects each id the picker confirms, and setSelection opens the dialog for
        // "2" with the given category and book.
        new BookSelector(host, chosen::add).setSelection("2", JsonHelper.parse(categoryJson, CategoryEntity.class), book);
        SelectBookDialog picker = dialog(SelectBookDialog.class);
        // Waits until OkHttp has no calls running, then runs everything posted to the main looper,
        // so the answers are in the wheel before anyone confirms.
        waitFor(() -> ConfigManager.getInstance().getOkHttpClient().dispatcher().runningCallsCount() == 0);
        shadowOf(host.getMainLooper()).idle();
        return picker;
    }

    @Test
    public void aCategoryWithoutABookOffersItsOwnBooks() {
        open();
        List<String> chosen = new ArrayList<>();
        // With no book given, confirming yields 2201, taken from category 22's own books.
        pick("{\"id\":\"22\",\"name\":\"北师大版\"}", null, chosen).findViewById(R.id.tv_confirm).performClick();
        assertEquals(Collections.singletonList("2201"), chosen);
    }

    @Test
    public void aBookWithoutAnIdIsReplacedByTheConfirmedOne() {
        open();
        List<String> chosen = new ArrayList<>();
        BookEntity noId = JsonHelper.parse("{\"subname\":\"七年级上册\"}", BookEntity.class);
        // The book has only a subname, so the confirmed id 2101 comes from category 21's books
        // rather than from the book itself.
        pick("{\"id\":\"21\",\"name\":\"人教版\"}", noId, chosen).findViewById(R.id.tv_confirm).performClick();
        assertEquals(Collections.singletonList("2101"), chosen);
    }

    @Test
    public void aPageThatFailedLoadsOnRetry() {
        // The server fails the first request for page 2 of a section.
        StandInServer.Handler lessons = server.handlerOf("mapi.example", "/wise/index/teabaglist");
        // A one-element array so the lambda can flip it. Only the first request for page 2 fails,
        // and every later one goes to the original handler.
        boolean[] failed = {false};
        server.route("mapi.example", "/wise/index/teabaglist", call -> {
            if ("2".equals(call.param("page")) && !failed[0]) {
                failed[0] = true;
                throw new StandInServer.ApiError("服务器繁忙");
            }
            return lessons.handle(call);
        });
        open();
        chooseTheSecondBook();
        // Position 3 follows the rows from page 1, and the test expects the load-more footer there
        // with its failure view showing.
        waitFor(() -> row(3, R.id.load_more_load_fail_view) != null
                && row(3, R.id.load_more_load_fail_view).getVisibility() == View.VISIBLE);

        ((View) row(3, R.id.load_more_load_fail_view).getParent()).performClick();
        // Clicking the footer's parent retries page 2, which supplies the fourth lesson at index
        // 3.
        waitFor(() -> courses().getData().size() == 4);
        assertEquals("相交线 单元小结", courses().getData().get(3).getName());
    }

    @Test
    public void startingALessonInAChosenClassOpensTheLessonAndItCanBeContinued() throws Exception {
        open();
        assertEquals("授课", text(row(0, R.id.tv_start_lesson)));
        // A first start asks for a class before the lesson opens.
        row(0, R.id.tv_start_lesson).performClick();
        ClassSelectDialog classes = dialog(ClassSelectDialog.class);
        RecyclerView list = classes.findViewById(R.id.recycler_class);
        waitFor(() -> list.findViewHolderForAdapterPosition(1) != null);
        // Class row 1 leads to classId 102 in the lecture data.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        classes.findViewById(R.id.tv_confirm).performClick();

        JSONObject lesson = new JSONObject(lecture().intent.getStringExtra("jsonData"));
        assertEquals("102", lesson.getString("classId"));
        assertEquals("5001", lesson.getString("bagId"));

        // Back from the lesson, the list shows it in class; continuing opens it straight away.
        controller.pause().resume();
        // Resuming reloads the list, and the lesson now in class shows the continue label.
        // Clicking it opens the lesson without the class picker.
        waitFor(() -> "继续授课".equals(text(row(0, R.id.tv_start_lesson))));
        row(0, R.id.tv_start_lesson).performClick();
        lesson = new JSONObject(lecture().intent.getStringExtra("jsonData"));
        assertEquals(1, lesson.getInt("hasStarted"));
        assertEquals("102", lesson.getString("classId"));
    }

    @Test
    public void leavingWithTheClassPickerOpenClosesIt() {
        open();
        row(0, R.id.tv_start_lesson).performClick();
        ClassSelectDialog classes = dialog(ClassSelectDialog.class);
        // Finishing and destroying with the picker still open must dismiss it, so no dialog
        // outlives the activity.
        host.finish();
        controller.pause().stop().destroy();
        assertFalse(classes.isShowing());
    }

    @Test
    public void lessonWithUnsupportedModulesOffersTheKnownNewerVersion() {
        // As the update check leaves it: a newer version and its answer.
        SpUtils.putInt("sp_update_latest_version_code", 30100);
        // Seeds what the update check would leave: version code 30100 and its JSON answer, which
        // later becomes the UpdateEntity handed to UpdateDialogActivity.
        SpUtils.putString("sp_update_json_result", "{\"versionCode\":30100,\"latestversion\":\"3.1.0\"}");
        open();
        RecyclerView units = host.findViewById(R.id.rv_unit);
        View section = null;
        // Scans only rv_unit's direct children for a TextView with the section's title. section
        // stays null if the title is not among them.
        for (int i = 0; i < units.getChildCount(); i++) {
            View child = units.getChildAt(i);
            if (child instanceof TextView && "1.2 数轴".equals(text(child))) {
                section = child;
            }
        }
        section.performClick();
        // Selecting the section replaces the lessons with its single lesson.
        waitFor(() -> courses().getData().size() == 1 && "数轴".equals(courses().getData().get(0).getName()));
        ((View) row(0, R.id.tv_course_title).getParent()).performClick();
        // Opening a lesson that holds a module this version cannot show brings up the picture
        // prompt, which names the module and offers the upgrade.
        CommonPicDialog prompt = dialog(CommonPicDialog.class);
        assertTrue(text(prompt.findViewById(R.id.tv_content)).contains("连线题"));
        assertEquals("立即升级", text(prompt.findViewById(R.id.tv_confirm)));
        prompt.findViewById(R.id.tv_confirm).performClick();
        Intent update = shadowOf(host).getNextStartedActivity();
        assertEquals(UpdateDialogActivity.class.getName(), update.getComponent().getClassName());
        // The version code in the started intent matches the seeded 30100.
        assertEquals(30100, ((UpdateEntity) update.getSerializableExtra("updateEntity")).getVersionCode());
    }

    @Test
    public void packageNotYetBuiltIsCheckedDownloadedAndRecorded() throws Exception {
        open();
        assertEquals("正数和负数（第2课时）", text(row(1, R.id.tv_course_title)));
        // Row 1 is the second lesson. The download is checked, fetched and saved before the course
        // row appears.
        row(1, R.id.tv_download_start).performClick();
        waitFor(() -> CourseDatabase.getInstance().queryById(5002) != null);

        CourseEntity saved = CourseDatabase.getInstance().queryById(5002);
        File zip = CacheInitializer.getPackageFile(saved.getPkgUrl());
        // The saved MD5 must match the downloaded file's, and the host's listener must have been
        // told exactly once.
        assertEquals(saved.getPkgMd5(), md5(zip));
        assertEquals(1, host.downloadsFinished);
    }

    @Test
    public void packageChangedOnTheServerOffersAnUpdate() throws Exception {
        open();
        row(0, R.id.tv_download_start).performClick();
        waitFor(() -> CourseDatabase.getInstance().queryById(5001) != null);
        CourseEntity saved = CourseDatabase.getInstance().queryById(5001);
        String serverMd5 = saved.getPkgMd5();
        // Overwriting the stored MD5 with 0 makes it differ from the server's, and the resumed
        // list is expected to flag that with the update button.
        saved.setPkgMd5("0");
        CourseDatabase.getInstance().save(saved);

        controller.pause().resume();
        waitFor(() -> row(0, R.id.tv_update) != null && row(0, R.id.tv_update).getVisibility() == View.VISIBLE);
        row(0, R.id.tv_update).performClick();
        // Updating downloads the package again and stores the server's MD5, which the new file
        // must also match.
        waitFor(() -> serverMd5.equals(CourseDatabase.getInstance().queryById(5001).getPkgMd5()));
        assertEquals(serverMd5, md5(CacheInitializer.getPackageFile(saved.getPkgUrl())));
    }

    @Test
    public void withoutNetworkTheRetryViewShowsUntilARetrySucceeds() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the tab show its no-network view instead of loading, so
        // open, which waits for lessons, is not used here.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        controller = Robolectric.buildActivity(OnlineHostActivity.class).setup();
        host = controller.get();
        View retry = host.findViewById(R.id.tv_retry);
        View noNet = (View) retry.getParent();
        assertEquals(View.VISIBLE, noNet.getVisibility());

        // With a connected Wi-Fi network, the retry click hides the view at once and then loads
        // the two lessons.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        retry.performClick();
        assertEquals(View.GONE, noNet.getVisibility());
        waitFor(() -> courses().getData().size() == 2);
    }

    private static String md5(File file) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(Files.readAllBytes(file.toPath()));
        // BigInteger with signum 1 reads the digest as positive, and %032x pads with zeros, so a
        // digest starting with byte 0x0a yields 0a… rather than a shorter string.
        return String.format("%032x", new java.math.BigInteger(1, digest));
    }
}
