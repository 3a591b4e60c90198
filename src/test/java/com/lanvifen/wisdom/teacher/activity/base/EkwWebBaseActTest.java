/*
 * Exercises EkwWebBaseAct, the web container: with newJsType true it loads the given address and
 * registers the jscomm bridge, whose postMessage returns whether an event was handled. The tests
 * show page requests answered by the server through the WebViewClient's shouldInterceptRequest,
 * bridge events changing the status bar and finishing the host, openView starting only web
 * screens, and an outside link loading with no bridge. The get and read helpers build a plain GET
 * request and drain a response body to a UTF-8 string.
 */
package com.lanvifen.wisdom.teacher.activity.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.lanvifen.ekwplugins.jsbridge.EkwJsBridge;
import com.lanvifen.wisdom.teacher.StandIn;
import com.lanvifen.wisdom.teacher.activity.OriginalWebActivity;
import com.lanvifen.wisdom.teacher.activity.usercenter.SettingActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.Map;

import standin.StandInServer;

/** The web container: an H5 page from the server, and the page's events reaching the host. */
@RunWith(RobolectricTestRunner.class)
public class EkwWebBaseActTest {
    private static final String PAGE = "https://res.school.example/js/wisetea/comm/course_desc_local.html";

    private StandInServer server;

    @Before
    public void setUp() throws IOException {
        server = StandIn.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void servedPageDrivesTheHostThroughTheBridge() throws IOException {
        // As MainActivity opens the course description.
        Intent intent = new Intent().putExtra("newJsType", true).putExtra("url", PAGE);
        EkwWebBaseAct act = Robolectric.buildActivity(EkwWebBaseAct.class, intent).setup().get();
        WebView webView = act.webView.getWebView();
        ShadowWebView shadow = shadowOf(webView);
        // Nobody is logged in here, so the address is loaded exactly as given.
        assertEquals(PAGE, shadow.getLastLoadedUrl());

        // The WebView's fetch of the page goes through the network layer's setting to the server.
        WebResourceResponse page = shadow.getWebViewClient().shouldInterceptRequest(webView, get(PAGE));
        // A 200 with text/html shows the request was answered with the page rather than left to
        // the WebView.
        assertEquals(200, page.getStatusCode());
        assertEquals("text/html", page.getMimeType());
        assertTrue(read(page.getData()).contains("课程说明"));

        // What the page's script posts to window.jscomm.
        EkwJsBridge.JsInterface jscomm = (EkwJsBridge.JsInterface) shadow.getJavascriptInterface("jscomm");
        assertTrue(jscomm.postMessage("{\"event\":\"setNaviBar\",\"params\":{\"red\":46,\"green\":125,\"blue\":50,\"alpha\":255}}"));
        // The status bar colour is applied asynchronously, so the test polls for the rgb built
        // from the event's red, green and blue.
        StandIn.waitFor(() -> act.getWindow().getStatusBarColor() == Color.rgb(46, 125, 50));
        // An unknown event returns false and leaves the activity running.
        assertFalse(jscomm.postMessage("{\"event\":\"noSuchEvent\"}"));
        assertFalse(act.isFinishing());
        // goback finishes the host at once, within the postMessage call.
        assertTrue(jscomm.postMessage("{\"event\":\"goback\"}"));
        assertTrue(act.isFinishing());
    }

    @Test
    public void openViewStartsOnlyTheAppsWebScreens() throws ClassNotFoundException {
        EkwWebBaseAct act = Robolectric.buildActivity(EkwWebBaseAct.class,
                new Intent().putExtra("newJsType", true).putExtra("url", PAGE)).setup().get();
        EkwJsBridge.JsInterface jscomm = jscomm(act);
        String next = "\"url\":\"https://res.school.example/js/wisetea/comm/privacypolicy.html\"";

        // A page names the web screen to open, with its extras.
        assertTrue(jscomm.postMessage("{\"event\":\"openView\",\"params\":{" + next
                + ",\"intentData\":{\"className\":\"" + OriginalWebActivity.class.getName() + "\",\"from\":\"course\"}}}"));
        // The className in intentData picks the screen, and the other intentData keys arrive as
        // string extras.
        Intent started = shadowOf(act).getNextStartedActivity();
        assertEquals(OriginalWebActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("course", started.getStringExtra("from"));

        // A screen of the app that is not a web page: the page opens in the web screen.
        assertTrue(jscomm.postMessage("{\"event\":\"openView\",\"params\":{" + next
                + ",\"intentData\":{\"className\":\"" + SettingActivity.class.getName() + "\"}}}"));
        started = shadowOf(act).getNextStartedActivity();
        // A screen that is not a web page is replaced by an EkwWebBaseAct type, and the page
        // address travels inside the openViewJson extra.
        assertTrue(EkwWebBaseAct.class.isAssignableFrom(Class.forName(started.getComponent().getClassName())));
        assertTrue(started.getStringExtra("openViewJson").contains("privacypolicy.html"));
    }

    @Test
    public void openViewOfAnAddressWithoutHttpStartsNothing() {
        EkwWebBaseAct act = Robolectric.buildActivity(EkwWebBaseAct.class,
                new Intent().putExtra("newJsType", true).putExtra("url", PAGE)).setup().get();
        // The event is still reported as handled, but an address with no http scheme starts
        // nothing.
        assertTrue(jscomm(act).postMessage("{\"event\":\"openView\",\"params\":{\"url\":\"notes.html\"}}"));
        assertNull(shadowOf(act).getNextStartedActivity());
        assertFalse(act.isFinishing());
    }

    @Test
    public void outsideLinkLoadsWithoutTheBridge() {
        // As the lesson's website item opens a link.
        String link = "http://res.example/lesson/files/website.html";
        EkwWebBaseAct act = Robolectric.buildActivity(EkwWebBaseAct.class, new Intent().putExtra("url", link)
                .putExtra("key_url_outside", true).putExtra("newJsType", false)).setup().get();
        ShadowWebView shadow = shadowOf(act.webView.getWebView());
        assertEquals(link, shadow.getLastLoadedUrl());
        assertNull(shadow.getJavascriptInterface("jscomm"));
    }

    private static EkwJsBridge.JsInterface jscomm(EkwWebBaseAct act) {
        return (EkwJsBridge.JsInterface) shadowOf(act.webView.getWebView()).getJavascriptInterface("jscomm");
    }

    private static WebResourceRequest get(final String url) {
        // A main-frame GET with no headers, no redirect and no gesture, as the WebView sends for a
        // page load.
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // Reads until read returns -1 at the end of the stream; the > 0 test also stops on a
        // zero-byte read.
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        // Decoding as UTF-8 keeps the page's Chinese text comparable with the expected string.
        return out.toString("UTF-8");
    }
}
