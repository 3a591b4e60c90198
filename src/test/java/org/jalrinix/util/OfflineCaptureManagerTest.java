/*
 * Robolectric tests for OfflineCaptureManager's LAN screen sharing. getScreenCapturePm asks for
 * the capture permission, and allowCapture answers that request with a hand-made MediaProjection.
 * startPush then binds the MediaStream service, shows the FloatingService badge and streams frames
 * to a LanPushReceiver. Once pushing, the listener announces the share through CaptureNetManager
 * to the local server reached through LANHelper.LAN_IP. Both services are bound to instances
 * registered in setUp. Static state (mediaStream, LANHelper's status, ScreenCaptureManager and the
 * RxJava error handler) is reset around each test so it does not carry over.
 */
package org.jalrinix.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.hardware.display.VirtualDisplay;
import android.media.projection.IMediaProjection;
import android.os.Binder;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;

import com.lanvifen.ekwplugins.utils.LANHelper;
import com.lanvifen.wisdom.teacher.StandIn;
import com.lanvifen.wisdom.teacher.manager.CaptureNetManager;
import com.lanvifen.wisdom.teacher.manager.ScreenCaptureManager;
import com.lanvifen.wisdom.teacher.service.FloatingService;

import org.jalrinix.push.MediaStream;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import io.reactivex.plugins.RxJavaPlugins;
import standin.LanPushReceiver;
import standin.StandInServer;

/** LAN screen sharing: the screen goes through the MediaProjection to the classroom server. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OfflineCaptureManagerTest {
    private StandInServer server;
    private LanPushReceiver receiver;
    private FragmentActivity lesson;
    private ServiceController<FloatingService> badge;
    /**
     * Holds each MediaStream reported through onPushSuc.
     */
    private final List<MediaStream> pushing = new ArrayList<>();
    /**
     * Holds each failed state reported through onPushFailed; the tests check that it holds exactly
     * one.
     */
    private final List<MediaStream.PushingState> failures = new ArrayList<>();
    private final OfflineCaptureManager.OnPushListener listener = new OfflineCaptureManager.OnPushListener() {
        @Override
        public void onPushSuc(MediaStream.PushingState state, MediaStream ms) {
            pushing.add(ms);
            // what the lesson screen does next: tell the class the screen is shared
            new CaptureNetManager(lesson).requestCapture(true, state.url, true);
        }

        @Override
        public void onPushFailed(MediaStream.PushingState state) {
            failures.add(state);
        }
    };

    @Before
    public void setUp() throws IOException {
        server = StandIn.startServer();
        StandIn.login("10001", "5f0c2a9e7b1d4c38");
        // start(0) takes a free port, read back through getPort() when pushing.
        receiver = new LanPushReceiver().start(0);
        // Points the LAN address at the local server, so the announcement lands in the shares data
        // that recordedSwst reads.
        LANHelper.LAN_IP = "127.0.0.1:" + server.getPort();
        // The badge draws over other apps, which needs this permission granted.
        ShadowSettings.setCanDrawOverlays(true);
        // mediaStream is static and would keep the previous test's stream, so it is cleared.
        ReflectionHelpers.setStaticField(OfflineCaptureManager.class, "mediaStream", null);
        lesson = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // The host runs no services for bindService: it hands them over as the system would (and,
        // as the system, does not call onServiceDisconnected on unbinding).
        shadowOf(RuntimeEnvironment.getApplication()).setUnbindServiceCallsOnServiceDisconnected(false);
        // The MediaStream instance is created here, and its binder is what bindService hands over.
        bindable(Robolectric.setupService(MediaStream.class));
        // Kept as a controller so the test can destroy the badge later, as the system would.
        badge = Robolectric.buildService(FloatingService.class).create();
        bindable(badge.get());
    }

    private static void bindable(Service service) {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, service.getClass());
        // Maps an intent for the service class to this instance's binder, so a bindService call
        // connects to it.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, intent.getComponent(),
                service.onBind(intent));
    }

    @After
    public void tearDown() throws IOException {
        // Undoes the error handler set by aRefusedBindingIsToldAndCrashesNothing.
        RxJavaPlugins.reset();
        ScreenCaptureManager.stopCapture(false);
        LANHelper.resetLanStatus();
        receiver.stop();
        server.stop();
    }

    /** Asks for the capture permission as the lesson screen does, and answers it as the system does. */
    private Intent allowCapture() {
        // The lesson screen asks with request code 7001, which must come back unchanged.
        OfflineCaptureManager.getScreenCapturePm(lesson, lesson, 7001, listener);
        ShadowActivity.IntentForResult[] request = new ShadowActivity.IntentForResult[1];
        StandIn.waitFor(() -> (request[0] = shadowOf(lesson).getNextStartedActivityForResult()) != null);
        assertEquals(7001, request[0].requestCode);
        Binder token = new Binder();
        // The proxy stands in for the system's projection: asBinder gives the token, boolean
        // methods answer true, int methods 0 and all others null.
        IMediaProjection projection = (IMediaProjection) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{IMediaProjection.class}, (proxy, method, args) ->
                        method.getName().equals("asBinder") ? token
                                : method.getReturnType() == boolean.class ? Boolean.TRUE
                                : method.getReturnType() == int.class ? 0 : null);
        // attachInterface makes the token's queryLocalInterface return the proxy, so the
        // projection is found without any remote call.
        token.attachInterface(projection, IMediaProjection.class.getName());
        Bundle extras = new Bundle();
        // The result intent carries the projection binder under the extra the
        // MediaProjectionManager reads.
        extras.putBinder("android.media.projection.extra.EXTRA_MEDIA_PROJECTION", token);
        return new Intent().putExtras(extras);
    }

    private List<View> overlays() {
        WindowManager wm = (WindowManager) lesson.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        // The shadow lists every view added through the WindowManager, which is how the badge
        // overlay is counted.
        return ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews();
    }

    private int recordedSwst() {
        return server.data("shares").getAsJsonObject().getAsJsonObject("10001").get("swst").getAsInt();
    }

    @Test
    public void theLessonScreenReachesTheClassroomServer() {
        Intent granted = allowCapture();
        // The count is taken before pushing, so the one extra view afterwards is the badge.
        int windows = overlays().size();
        // The id "class-3" is what the receiver reports back through id().
        OfflineCaptureManager.startPush(Activity.RESULT_OK, granted, lesson, lesson, "127.0.0.1",
                String.valueOf(receiver.getPort()), "class-3");
        StandIn.waitFor(() -> !pushing.isEmpty() && ScreenCaptureManager.capturing);
        assertEquals(windows + 1, overlays().size());

        // The system mirrors the screen into the projection's display; here the test draws it.
        Object session = ReflectionHelpers.getField(pushing.get(0), "session");
        // Reaches the virtual display's surface through private fields, since no frame reaches it
        // otherwise in the test.
        Surface screen = ((VirtualDisplay) ReflectionHelpers.getField(session, "virtualDisplay")).getSurface();
        Canvas canvas = screen.lockCanvas(null);
        canvas.drawColor(Color.BLUE);
        screen.unlockCanvasAndPost(canvas);
        // At least one frame must arrive at the receiver for the push to count as flowing.
        StandIn.waitFor(() -> receiver.frames() > 0);
        assertEquals("class-3", receiver.id());
        assertEquals(1, recordedSwst());

        // Stopping must end the stream and reset swst to 0 on the server.
        ScreenCaptureManager.stopSharing(false);
        StandIn.waitFor(() -> !receiver.isStreaming() && recordedSwst() == 0);
        assertFalse(pushing.get(0).isScreenPushing());
        // The badge's only client left: the system destroys it.
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().size());
        // Destroying the badge removes its overlay, bringing the count back to where it started.
        badge.destroy();
        assertEquals(windows, overlays().size());
    }

    @Test
    public void anUnreachableServerIsReportedOnceAfterThreeAttempts() throws IOException {
        Intent granted = allowCapture();
        // The receiver is stopped before the push, so every connection attempt is refused.
        receiver.stop();
        OfflineCaptureManager.startPush(Activity.RESULT_OK, granted, lesson, lesson, "127.0.0.1",
                String.valueOf(receiver.getPort()), "class-3");
        StandIn.waitFor(() -> !failures.isEmpty());
        // The state first reported carries 3 in its state field.
        assertEquals(3, failures.get(0).state);
        StandIn.waitFor(() -> {
            MediaStream ms = ReflectionHelpers.getStaticField(OfflineCaptureManager.class, "mediaStream");
            return !ms.isScreenPushing();
        });
        // Only one failure is reported, even after pushing has fully stopped.
        assertEquals(1, failures.size());
        assertTrue(pushing.isEmpty());
    }

    @Test
    public void askedTwiceAnUnreachableServerIsStillReportedOnce() throws IOException {
        // The listener is passed in twice through two permission requests, and the failure must
        // still arrive only once.
        allowCapture();
        Intent granted = allowCapture();
        receiver.stop();
        OfflineCaptureManager.startPush(Activity.RESULT_OK, granted, lesson, lesson, "127.0.0.1",
                String.valueOf(receiver.getPort()), "class-3");
        // Read right after startPush, where mediaStream is already set.
        MediaStream ms = ReflectionHelpers.getStaticField(OfflineCaptureManager.class, "mediaStream");
        StandIn.waitFor(() -> !failures.isEmpty() && !ms.isScreenPushing());
        assertEquals(1, failures.size());
    }

    @Test
    public void aRefusedBindingIsToldAndCrashesNothing() {
        List<Throwable> unhandled = new ArrayList<>();
        // On a device an error that reaches this handler ends the app.
        RxJavaPlugins.setErrorHandler(unhandled::add);
        Application app = RuntimeEnvironment.getApplication();
        // Makes bindService fail for MediaStream.
        shadowOf(app).declareComponentUnbindable(new ComponentName(app, MediaStream.class));
        OfflineCaptureManager.getScreenCapturePm(lesson, lesson, 7001, listener);
        OfflineCaptureManager.startPush(Activity.RESULT_OK, new Intent(), lesson, lesson, "127.0.0.1",
                String.valueOf(receiver.getPort()), "class-3");
        shadowOf(Looper.getMainLooper()).idle();
        // No error may reach the RxJava handler.
        assertEquals(new ArrayList<Throwable>(), unhandled);
        // The refusal is told to the user as "创建服务出错~" (error creating the service).
        assertEquals("创建服务出错~", ShadowToast.getTextOfLatestToast());
    }
}
