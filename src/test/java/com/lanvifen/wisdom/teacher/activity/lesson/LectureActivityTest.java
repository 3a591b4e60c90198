/*
 * Opens LectureActivity with the LESSON JSON as its jsonData extra, while a server started by
 * StandIn holds the lessons, shares, classes and files that the screen reads and writes. The tests
 * click through the real views, dialogs and popups. They idle the main looper so that fragment
 * commits and posted work run, and they read the server's data objects to see what the app sent.
 * Network replies arrive off the test thread, so StandIn.waitFor polls a condition before anything
 * is asserted. Teacher 10001 is logged in before every test, and screen capture is stopped after
 * every test.
 */
package com.lanvifen.wisdom.teacher.activity.lesson;

import static com.lanvifen.wisdom.teacher.StandIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.lanvifen.ekwplugins.jsbridge.EkwJsBridge;
import com.lanvifen.ekwplugins.jsbridge.EkwWebViewBase;
import com.lanvifen.wisdom.teacher.R;
import com.lanvifen.wisdom.teacher.StandIn;
import com.lanvifen.wisdom.teacher.activity.base.BaseLanvifenWebViewAct;
import com.lanvifen.wisdom.teacher.activity.usercenter.SettingActivity;
import com.lanvifen.wisdom.teacher.analytics.StoragePaths;
import com.lanvifen.wisdom.teacher.fragment.lesson.AudioFragment;
import com.lanvifen.wisdom.teacher.fragment.lesson.DocWebFragment;
import com.lanvifen.wisdom.teacher.fragment.lesson.ExerMenuFragment;
import com.lanvifen.wisdom.teacher.fragment.lesson.ExerWebFragment;
import com.lanvifen.wisdom.teacher.fragment.lesson.FlagFragment;
import com.lanvifen.wisdom.teacher.fragment.lesson.ImageFragment;
import com.lanvifen.wisdom.teacher.fragment.lesson.VideoFragment;
import com.lanvifen.wisdom.teacher.fragment.lesson.WebPPTFragment;
import com.lanvifen.wisdom.teacher.fragment.lesson.WebsiteFragment;
import com.lanvifen.wisdom.teacher.manager.ScreenCaptureManager;
import com.lanvifen.wisdom.teacher.view.zoomable.ZoomableDraweeView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.time.Duration;

import standin.StandInServer;

/** The lesson screen: its items, network control of the class, ending the lesson. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp")
public class LectureActivityTest {

    /**
     * Every item URL in LESSON is built on this prefix, so its paths must match the file routes
     * the server serves.
     */
    private static final String FILES = "http://res.example/lesson/files/";
    /** A lesson in class 101 as the lesson start (ajbegin / exevot) hands it over, one item of each kind. */
    static final String LESSON = "{\"title\":\"古诗两首：春晓\",\"bagId\":\"301\",\"classId\":\"101\",\"classBag\":\"101_301\","
            + "\"hasStarted\":1,\"lessonStatus\":1,\"index\":0,\"lockscreen\":0,\"netControl\":0,\"list\":["
            + "{\"type\":0,\"name\":\"课件\",\"url\":\"" + FILES + "slides.html\"},"
            + "{\"type\":1,\"name\":\"习题\",\"url\":\"" + FILES + "exercise.html\",\"status\":1},"
            + "{\"type\":2,\"name\":\"朗读\",\"url\":\"" + FILES + "reading.wav\"},"
            + "{\"type\":3,\"name\":\"视频\",\"url\":\"" + FILES + "scene.mp4\"},"
            + "{\"type\":4,\"name\":\"诗人简介\",\"url\":\"" + FILES + "website.html\"},"
            + "{\"type\":5,\"name\":\"插图\",\"url\":\"" + FILES + "picture.png\"},"
            + "{\"type\":6,\"name\":\"教案\",\"url\":\"" + FILES + "notes.html\"}]}";

    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandIn.startServer();
        // session() and share() read server data for this uid, so the login must match the "10001"
        // key used in share().
        StandIn.login("10001", "5f0c2a9e7b1d4c38");
    }

    @After
    public void tearDown() {
        // ScreenCaptureManager.capturing is static and the demo test turns it on, so it is stopped
        // here before the next test starts.
        ScreenCaptureManager.stopCapture(false);
        server.stop();
    }

    /**
     * Package-private so that other tests in this package can open a lesson as well. setup() runs
     * the activity through create, start and resume before it is returned.
     */
    static LectureActivity open(String json) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LectureActivity.class)
                .putExtra("jsonData", json);
        return Robolectric.buildActivity(LectureActivity.class, intent).setup().get();
    }

    private static Fragment content(LectureActivity activity) {
        // Fragment transactions are posted to the main looper, so idling first means the lookup
        // sees the fragment the last click asked for.
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.fl_container_content);
    }

    private JsonObject session() {
        // The first session of the server's lessons data, which is where this lesson's netControl
        // and lessonStatus are stored.
        return server.data("lessons").getAsJsonObject().getAsJsonArray("sessions").get(0).getAsJsonObject();
    }

    private JsonObject share() {
        return server.data("shares").getAsJsonObject().getAsJsonObject("10001");
    }

    /** Opens the lesson's item from the side menu. */
    private static Fragment showItem(LectureActivity activity, int index) {
        activity.findViewById(R.id.iv_menu).performClick();
        RecyclerView menu = activity.findViewById(R.id.rv_exer);
        // findViewHolderForAdapterPosition gives null for a row that has not been laid out, so
        // this needs the menu to show every row.
        menu.findViewHolderForAdapterPosition(index).itemView.performClick();
        return content(activity);
    }

    private static String menuTitle(View menu, int index) {
        shadowOf(Looper.getMainLooper()).idle();
        View row = ((RecyclerView) menu.findViewById(R.id.rv_exer)).findViewHolderForAdapterPosition(index).itemView;
        return ((TextView) row.findViewById(R.id.tv_title)).getText().toString();
    }

    /** Robolectric's network is not Wi-Fi: downloads are confirmed first. */
    private static void confirmMobileData() {
        // Clicks confirm on whichever dialog opened last, so call it straight after the action
        // that shows the mobile-data prompt.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
    }

    /** The app's toasts carry their own view (ToastView). */
    static String toastText() {
        Toast toast = ShadowToast.getLatestToast();
        // Gives null before any toast, which lets waitFor conditions that use
        // "x".equals(toastText()) keep polling without an exception.
        return toast == null ? null : ((TextView) toast.getView().findViewById(R.id.tv_toast)).getText().toString();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void eachItemOfTheLessonShowsTheFragmentOfItsKind() {
        LectureActivity activity = open(LESSON);
        assertEquals("古诗两首：春晓", ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());
        // LESSON has index 0, and item 0 is of type 0, so the slides fragment is already showing
        // on open.
        assertTrue(content(activity) instanceof WebPPTFragment);

        activity.findViewById(R.id.iv_menu).performClick();
        RecyclerView menu = activity.findViewById(R.id.rv_exer);
        // The classes are listed in the same order as the type values 0 to 6 of the items in
        // LESSON, so kinds[i] is the fragment expected for row i.
        Class<?>[] kinds = {WebPPTFragment.class, ExerWebFragment.class, AudioFragment.class, VideoFragment.class,
                WebsiteFragment.class, ImageFragment.class, DocWebFragment.class};
        // From the last row up, so every click moves the selection.
        for (int i = kinds.length - 1; i >= 0; i--) {
            menu.findViewHolderForAdapterPosition(i).itemView.performClick();
            assertTrue(kinds[i].getSimpleName(), kinds[i].isInstance(content(activity)));
            if (kinds[i] == ImageFragment.class) {
                // The picture comes from the stand-in through the network setting and is drawn.
                ZoomableDraweeView picture = activity.findViewById(R.id.zoomable_image);
                // The image is loaded asynchronously, so the test waits until the drawee hierarchy
                // has a drawable before it moves on.
                waitFor(() -> picture.getHierarchy().hasImage());
            }
        }
    }

    private static ShadowWebView page(LectureActivity activity) {
        // The shadow of the plain WebView inside EkwWebViewBase records the last URL it loaded and
        // the JavaScript interfaces added to it.
        return shadowOf(((EkwWebViewBase) activity.findViewById(R.id.common_wv)).getWebView());
    }

    @Test
    public void slidesPageLoadsWithoutTheBridge() {
        LectureActivity activity = open(LESSON);
        assertTrue(content(activity) instanceof WebPPTFragment);
        assertEquals(FILES + "slides.html", page(activity).getLastLoadedUrl());
        // The slides page never registers jscomm, so the lookup gives null.
        assertNull(page(activity).getJavascriptInterface("jscomm"));
    }

    @Test
    public void exercisePageOpensOnlyWebScreens() {
        LectureActivity activity = open(LESSON);
        activity.findViewById(R.id.iv_menu).performClick();
        ((RecyclerView) activity.findViewById(R.id.rv_exer)).findViewHolderForAdapterPosition(1).itemView.performClick();
        assertTrue(content(activity) instanceof ExerWebFragment);
        EkwJsBridge.JsInterface jscomm = (EkwJsBridge.JsInterface) page(activity).getJavascriptInterface("jscomm");

        // A screen of the app that is not a web page: the page opens in the web screen.
        assertTrue(jscomm.postMessage("{\"event\":\"openView\",\"params\":{\"url\":\"" + FILES + "notes.html\","
                + "\"intentData\":{\"className\":\"" + SettingActivity.class.getName() + "\"}}}"));
        // The activity start is posted, so idling runs it before getNextStartedActivity is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(BaseLanvifenWebViewAct.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void networkControlSwitchesOnTheServerAndRevertsWhenRefused() {
        LectureActivity activity = open(LESSON);
        TextView network = activity.findViewById(R.id.tv_network);
        network.performClick();
        CheckBox control = ShadowDialog.getLatestDialog().findViewById(R.id.cb_control);

        control.performClick();
        // The switch-on call goes to the server, so the test waits for netControl to reach 1 in
        // the session before it checks the tab.
        waitFor(() -> session().get("netControl").getAsInt() == 1);
        assertTrue(network.isSelected());

        // The class's lesson has ended on the server: switching off is refused and undone.
        session().addProperty("lessonStatus", 0);
        control.performClick();
        waitFor(() -> "该班级未在上课，无法管控网络".equals(toastText()));
        // After the refusal the tab stays selected and the server still holds 1, so the client
        // undid its local change.
        assertTrue(network.isSelected());
        assertEquals(1, session().get("netControl").getAsInt());
    }

    @Test
    public void toolsLockTheClassAndTheDemoButtonSharesTheScreen() {
        // The lock is offered to accounts that have it (login data hasPcLock 1).
        RuntimeEnvironment.getApplication().getSharedPreferences("sp_ek_wisdom_user_data", Context.MODE_PRIVATE)
                .edit().putString("sp_login_raw_data", "{\"hasPcLock\":1}").commit();
        LectureActivity activity = open(LESSON);
        activity.findViewById(R.id.iv_tools).performClick();
        // The tools menu is a PopupWindow, which Robolectric tracks on the application shadow.
        View tools = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals(View.VISIBLE, tools.findViewById(R.id.tv_lock).getVisibility());
        tools.findViewById(R.id.tv_lock).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("已锁屏", toastText());

        activity.findViewById(R.id.tv_demo).performClick();
        waitFor(() -> ScreenCaptureManager.capturing);
        // The demo writes swst 1 and a URL ending in the lesson's classBag into the teacher's
        // share entry.
        assertEquals(1, share().get("swst").getAsInt());
        assertTrue(share().get("url").getAsString().endsWith("/101_301"));
        activity.findViewById(R.id.iv_push).performClick();
        // The push button has to clear both the server's share flag and the local capture.
        waitFor(() -> share().get("swst").getAsInt() == 0 && !ScreenCaptureManager.capturing);
    }

    @Test
    public void toolsFromThePopupStartTheirScreens() {
        LectureActivity activity = open(LESSON);
        activity.findViewById(R.id.iv_tools).performClick();
        View tools = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        tools.findViewById(R.id.tv_responder).performClick();
        Intent game = shadowOf(activity).getNextStartedActivity();
        assertEquals(ResponderActivity.class.getName(), game.getComponent().getClassName());
        // These extras are copied from the classId and classBag of LESSON.
        assertEquals("101", game.getStringExtra("classId"));
        assertEquals("101_301", game.getStringExtra("classBag"));

        // The flag ranking opens beside the lesson with the class's roster.
        activity.findViewById(R.id.iv_tools).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.tv_flag_ranking).performClick();
        // The flag fragment is added only after its roster loads, so the test waits for it before
        // it idles and reads the list.
        waitFor(() -> activity.getSupportFragmentManager().findFragmentById(R.id.fl_container_flag) instanceof FlagFragment);
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView roster = activity.findViewById(R.id.fl_container_flag).findViewById(R.id.recycler_view);
        // The adapter holds exactly one row beyond the 8 + 8 roster entries.
        assertEquals(8 + 8, roster.getAdapter().getItemCount() - 1);
    }

    @Test
    public void endingTheLessonReturnsItsResult() {
        LectureActivity activity = open(LESSON);
        activity.findViewById(R.id.tv_end_lesson).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
        // finish() has been called with RESULT_OK and the bagId "301" from LESSON, but Robolectric
        // runs no destroy step by itself, so isDestroyed stays false.
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("301", shadowOf(activity).getResultIntent().getStringExtra("bagId"));
        assertFalse(activity.isDestroyed());
    }

    @Test
    public void theMenuSavesTheListItWasLastGiven() {
        LectureActivity activity = open(LESSON);
        activity.findViewById(R.id.iv_menu).performClick();
        View menu = activity.findViewById(R.id.fl_container_exer);
        assertEquals("课件", menuTitle(menu, 0));
        // The exercise page changed an exercise: the lesson is read again from the server.
        activity.onChangeLocal("2");
        // The first row's title changes only after the server's copy of the lesson has been read
        // again.
        waitFor(() -> "课件：春晓".equals(menuTitle(menu, 0)));

        FragmentManager fragments = activity.getSupportFragmentManager();
        // The menu's state is saved and handed to a fresh ExerMenuFragment. If the new fragment
        // rebuilt its rows from the original jsonData, row 0 would show "课件" again instead of the
        // reloaded title.
        Fragment.SavedState state = fragments.saveFragmentInstanceState(fragments.findFragmentById(R.id.fl_container_exer));
        ExerMenuFragment restored = new ExerMenuFragment();
        restored.setInitialSavedState(state);
        // commitNow finishes the swap synchronously, so menuTitle reads the restored fragment.
        fragments.beginTransaction().replace(R.id.fl_container_exer, restored).commitNow();
        assertEquals("课件：春晓", menuTitle(menu, 0));
    }

    @Test
    public void backWhileTheDownloadedVideoIsConfirmedStillPlaysIt() {
        // Deleting any cached copy forces a download, which brings up the mobile-data prompt and
        // then the download dialog.
        new File(StoragePaths.videoDir + "scene.mp4").delete();
        LectureActivity activity = open(LESSON);
        VideoFragment video = (VideoFragment) showItem(activity, 3);
        confirmMobileData();
        Dialog download = ShadowDialog.getLatestDialog();
        waitFor(() -> download.findViewById(R.id.iv_succ_hint).getVisibility() == View.VISIBLE);
        download.onBackPressed();
        // Advancing the looper's clock by two seconds runs the delayed work after the back press,
        // which closes the dialog and starts the player.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(download.isShowing());
        assertNotNull(video.getVideoView().getIMediaPlayer());
    }

    @Test
    public void playTappedBeforeTheAudioArrivedCanBeTurnedOff() {
        // late.wav has no route on the server at first, so the first download fails and the error
        // text appears.
        LectureActivity activity = open(LESSON.replace("reading.wav", "late.wav"));
        AudioFragment audio = (AudioFragment) showItem(activity, 2);
        confirmMobileData();
        TextView error = activity.findViewById(R.id.tv_error);
        waitFor(() -> "音频文件下载失败，轻触屏幕重新加载".equals(error.getText().toString()));
        CheckBox play = activity.findViewById(R.id.cb_play);
        // Tapped while no audio is loaded, and the test needs this tap to leave a state that a
        // later tap can switch off.
        play.performClick();

        // The file is there now: a tap on the screen loads it again.
        server.route("res.example", "/lesson/files/late.wav", call -> {
            call.sendFile(server.file("files/reading.wav"), "audio/wav");
            return null;
        });
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // A tap on the audio area retries the download, and that retry asks for mobile-data
        // confirmation again.
        activity.findViewById(R.id.rl_audio).performClick();
        confirmMobileData();
        // A playback position of 0 or more means the player has loaded the file.
        waitFor(() -> audio.getPlaybackPosition() >= 0);
        play.performClick();
        assertFalse(play.isChecked());
        assertEquals("播放音频", play.getText().toString());
    }
}
