/*
 * Exercises the offline tab against two local servers: the API server, and a LanServer acting as
 * the classroom machine in a temporary folder. setUp empties the package folder and the course
 * table, so each test sees only the packages savePackage creates, as rows plus optional zip
 * copies. Tests open the Host and wait for discovery or a typed address to connect. They then
 * drive the dialogs and read the lecture intent the fragment starts for result. tearDown destroys
 * the activity before stopping both servers and resets LANHelper's static connection state, so
 * nothing carries over between tests.
 */
package com.lanvifen.wisdom.teacher.fragment;

import static com.lanvifen.wisdom.teacher.StandIn.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lanvifen.ekwplugins.utils.LANHelper;
import com.lanvifen.wisdom.teacher.R;
import com.lanvifen.wisdom.teacher.StandIn;
import com.lanvifen.wisdom.teacher.activity.base.NetWorkAct;
import com.lanvifen.wisdom.teacher.activity.lesson.LectureActivity;
import com.lanvifen.wisdom.teacher.adapter.main.CourseOffAdapter;
import com.lanvifen.wisdom.teacher.analytics.StoragePaths;
import com.lanvifen.wisdom.teacher.db.dao.CourseDatabase;
import com.lanvifen.wisdom.teacher.greendao.entity.CourseEntity;
import com.lanvifen.wisdom.teacher.helper.CacheInitializer;
import com.lanvifen.wisdom.teacher.utils.CacheUtils;
import com.lanvifen.wisdom.teacher.utils.SpUtils;
import com.lanvifen.wisdom.teacher.view.dialog.ClassSelectDialog;
import com.lanvifen.wisdom.teacher.view.dialog.CommonHintDialog;
import com.lanvifen.wisdom.teacher.view.dialog.LanSettingDialog;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

import standin.LanServer;
import standin.StandInServer;

/** The offline tab: finding the classroom server, teaching a downloaded package on it, deleting. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp")
public class WisOffLineFragmentTest {
    /**
     * A relative path, resolved against the test's working directory. Its bytes serve as both the
     * saved package and the expected upload.
     */
    private static final File PACKAGE = new File("stubs/standin/files/pkg5001.zip");

    /** Hosts the offline tab as MainActivity does. */
    public static class Host extends NetWorkAct {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            FrameLayout container = new FrameLayout(this);
            container.setId(R.id.fl_main_container);
            setContentView(container);
            loadMultipleRootFragment(R.id.fl_main_container, 0, WisOffLineFragment.newInstance());
        }
    }

    /**
     * Gives each test a new folder for the classroom server, removed after the test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private StandInServer server;
    private LanServer lan;
    private ActivityController<Host> controller;
    private Host host;

    @Before
    public void setUp() throws Exception {
        server = StandIn.startServer();
        lan = new LanServer(folder.newFolder("classroom")).start(0);
        StandIn.login("10001", "5f0c2a9e7b1d4c38");
        // The cache is initialised before its custom folder is emptied, and the course table is
        // cleared as well, so no package row or file survives from an earlier test.
        CacheInitializer.init();
        CacheUtils.deleteFiles(StoragePaths.customDir);
        CourseDatabase.getInstance().clearAll();
    }

    @After
    public void tearDown() {
        // controller is null in any test that never called open.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        lan.stop();
        server.stop();
        LANHelper.resetLanStatus();
    }

    /** A package as the online tab leaves it: its row in the database and, if kept, its file. */
    private File savePackage(long id, String name, boolean withFile) throws Exception {
        // The package URL ends in pkg plus the id, for example pkg5001.zip for 5001, and
        // getPackageFile derives the local path from that URL, so the row and the file always
        // agree.
        CourseEntity course = new CourseEntity();
        course.setId(id);
        course.setName(name);
        course.setPkgUrl("https://res.example/wise/pkg/pkg" + id + ".zip");
        course.setIs_ready("y");
        course.refreshDownTime(System.currentTimeMillis());
        CourseDatabase.getInstance().save(course);
        // The file is returned even when withFile is false, so a caller can check that it never
        // exists or that deletion removed it.
        File file = CacheInitializer.getPackageFile(course.getPkgUrl());
        if (withFile) {
            Files.copy(PACKAGE.toPath(), file.toPath());
        }
        return file;
    }

    private void open() {
        controller = Robolectric.buildActivity(Host.class).setup();
        host = controller.get();
    }

    private CourseOffAdapter courses() {
        return (CourseOffAdapter) ((RecyclerView) host.findViewById(R.id.rv_course_off)).getAdapter();
    }

    private String text(View view) {
        // Null-safe because getViewByPosition yields null for a row not yet bound, which lets
        // waitFor keep polling instead of throwing.
        return view == null ? null : ((TextView) view).getText().toString();
    }

    private void waitConnected() {
        waitFor(() -> "服务器连接成功".equals(text(host.findViewById(R.id.tv_connect_status))));
        // Connecting must also set the static LANHelper.LAN_IP to the classroom server's address
        // and show that address in the IP label.
        assertEquals(lan.address(), LANHelper.LAN_IP);
        assertEquals("当前IP: " + lan.address(), text(host.findViewById(R.id.tv_ip)));
    }

    private <T extends Dialog> T dialog(Class<T> type) {
        // Polls until the latest dialog shown is of the wanted type and still showing, since
        // dialogs open only after asynchronous work.
        waitFor(() -> type.isInstance(ShadowDialog.getLatestDialog()) && ShadowDialog.getLatestDialog().isShowing());
        return type.cast(ShadowDialog.getLatestDialog());
    }

    private JSONObject lecture() throws Exception {
        waitFor(() -> shadowOf(host).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(LectureActivity.class.getName(), started.intent.getComponent().getClassName());
        // A fragment's startActivityForResult goes through its support FragmentActivity, which
        // packs the fragment's index into the upper 16 bits, so only the low 16 bits hold the
        // fragment's own request code.
        assertEquals(10002, started.requestCode & 0xffff);
        return new JSONObject(started.intent.getStringExtra("jsonData"));
    }

    @Test
    public void findsTheServerByItsDatagram() {
        // The announcement is sent before the tab opens, and the test expects the fragment to find
        // the server and connect from it alone.
        lan.announce();
        open();
        waitConnected();
    }

    @Test
    public void connectsToATypedAddressAndReportsOneThatDoesNotAnswer() {
        open();
        host.findViewById(R.id.tv_setting_ip).performClick();
        LanSettingDialog setting = dialog(LanSettingDialog.class);
        ((EditText) setting.findViewById(R.id.et_ip)).setText("127.0.0.1:1");
        // Port 1 on the loopback address, where the test expects nothing to answer, so the attempt
        // fails and LAN mode stays off.
        setting.findViewById(R.id.btn_confirm).performClick();
        waitFor(() -> "连接服务器失败".equals(text(host.findViewById(R.id.tv_connect_status))));
        assertFalse(LANHelper.isLanMode());
        assertEquals(View.VISIBLE, host.findViewById(R.id.tv_retry).getVisibility());

        // The second round keeps using the first LanSettingDialog reference, so it relies on the
        // tab showing that same dialog instance again.
        host.findViewById(R.id.tv_setting_ip).performClick();
        ((EditText) setting.findViewById(R.id.et_ip)).setText(lan.address());
        setting.findViewById(R.id.btn_confirm).performClick();
        waitConnected();
    }

    @Test
    public void uploadsAPackageStartsItInAClassAndContinuesIt() throws Exception {
        savePackage(5001, "正数和负数（第1课时）", true);
        open();
        // The class list as MainActivity caches it.
        final String[] classList = new String[1];
        // classList[0] is set on failure as well, to the message, so the wait below ends either
        // way. Only a success writes the cached list.
        host.requestJson("https://mapi.school.example/wise/index/teaclasslist", null, "test", 5000,
                new NetWorkAct.ResultListener() {
                    @Override
                    public void onSuccess2(String result, int requestTag) {
                        SpUtils.putUserString("sp_off_class_list", result);
                        classList[0] = result;
                    }

                    @Override
                    public void onFailure2(int errorCode, String msg, int requestTag) {
                        classList[0] = msg;
                    }
                }, false);
        waitFor(() -> classList[0] != null);
        lan.announce();
        waitConnected();
        // Row 1 holds the package, since the list keeps a second entry before it, as the deletion
        // tests show with 2 entries for one package.
        waitFor(() -> "授课".equals(text(courses().getViewByPosition(1, R.id.tv_start_lesson))));

        courses().getViewByPosition(1, R.id.tv_start_lesson).performClick();
        ClassSelectDialog classes = dialog(ClassSelectDialog.class);
        RecyclerView list = classes.findViewById(R.id.recycler_class);
        waitFor(() -> list.findViewHolderForAdapterPosition(1) != null);
        // Picking row 1 of the class list leads to classId 102 in the lecture data below.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        classes.findViewById(R.id.tv_confirm).performClick();

        JSONObject lesson = lecture();
        assertEquals("5001", lesson.getString("bagId"));
        assertEquals("102", lesson.getString("classId"));
        assertEquals("课件：正数和负数", lesson.getJSONArray("list").getJSONObject(0).getString("name"));
        // The upload is checked byte for byte against the source zip, in the classroom server's
        // upload folder.
        assertArrayEquals(Files.readAllBytes(PACKAGE.toPath()),
                Files.readAllBytes(new File(lan.uploadDir(), "pkg5001.zip").toPath()));

        // Back on the tab, the server reports the package in class; continuing opens it again.
        controller.pause().resume();
        // Pausing and resuming makes the tab ask again. This time the continue button is expected
        // on row 0, not row 1.
        waitFor(() -> "继续授课".equals(text(courses().getViewByPosition(0, R.id.tv_start_lesson))));
        courses().getViewByPosition(0, R.id.tv_start_lesson).performClick();
        lesson = lecture();
        assertEquals(1, lesson.getInt("hasStarted"));
        // classBag joins the class id and bag id with an underscore: 102 and 5001 give 102_5001.
        assertEquals("102_5001", lesson.getString("classBag"));
    }

    @Test
    public void deletingAPackageRemovesItsRowRecordAndFile() throws Exception {
        File file = savePackage(5001, "正数和负数（第1课时）", true);
        open();
        waitFor(() -> courses().getViewByPosition(1, R.id.tv_delete) != null);
        courses().getViewByPosition(1, R.id.tv_delete).performClick();
        dialog(CommonHintDialog.class).findViewById(R.id.tv_confirm).performClick();

        // Checked right after the confirm click with no wait, so removing the row, record and file
        // must finish synchronously. The list ends empty, not merely without the package row.
        assertTrue(courses().getData().isEmpty());
        assertNull(CourseDatabase.getInstance().queryById(5001));
        assertFalse(file.exists());
    }

    @Test
    public void packagesWhoseFileIsGoneAreDroppedAndNoPackageLeftClearsTheFolder() throws Exception {
        File kept = savePackage(5001, "正数和负数（第1课时）", true);
        savePackage(5002, "正数和负数（第2课时）", false);
        open();
        // Package 5002 has a row but no file, and loading the tab is expected to delete that row.
        waitFor(() -> CourseDatabase.getInstance().queryById(5002) == null);
        // Two entries remain for the one kept package, with 5001 itself at index 1.
        assertEquals(2, courses().getData().size());
        assertEquals(5001, courses().getData().get(1).t.getId());
        assertNotNull(CourseDatabase.getInstance().queryById(5001));

        // Once the database holds none (the offline cache was cleared), the folder goes too.
        CourseDatabase.getInstance().clearAll();
        // With the table cleared, the reload on resume is expected to remove the whole custom
        // folder, the kept file included, and to empty the list.
        controller.pause().resume();
        waitFor(() -> !new File(StoragePaths.customDir).exists() && courses().getData().isEmpty());
        assertFalse(kept.exists());
    }
}
