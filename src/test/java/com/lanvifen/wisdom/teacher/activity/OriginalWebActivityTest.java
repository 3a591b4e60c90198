/*
 * Opens the privacy-policy page in OriginalWebActivity, posts the consent-withdrawal event through
 * the page's jscomm bridge and confirms the dialog it raises. The test then checks that the login
 * flag in shared preferences is cleared and that the login screen was started. Last, it logs in a
 * second teacher and reopens the page within the same test, so the uid and token in the new URL
 * show the logout itself dropped the pages' cached login data.
 */
package com.lanvifen.wisdom.teacher.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.lanvifen.ekwplugins.jsbridge.EkwJsBridge;
import com.lanvifen.wisdom.teacher.activity.base.BaseLanvifenWebViewAct;
import com.lanvifen.wisdom.teacher.R;
import com.lanvifen.wisdom.teacher.StandIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Withdrawing the privacy consent from the policy page logs the teacher out. */
@RunWith(RobolectricTestRunner.class)
public class OriginalWebActivityTest {

    /**
     * Depth-first search of the view tree for the first WebView, so the test needs no layout id;
     * it returns null when there is none, which makes the shadowOf calls in the callers fail.
     */
    private static WebView webView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = webView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @After
    public void tearDown() {
        // The pages' shared login data is built once per process; the next test starts afresh.
        BaseLanvifenWebViewAct.resetCommonData();
    }

    private static OriginalWebActivity openPolicy() {
        // setup() takes the activity through resume, so the page has been handed to the WebView by
        // the time this returns.
        Intent intent = new Intent().putExtra("newJsType", true)
                .putExtra("url", "http://res.school.example/js/wisetea/comm/privacypolicy.html");
        return Robolectric.buildActivity(OriginalWebActivity.class, intent).setup().get();
    }

    private static String loadedUrl(OriginalWebActivity act) {
        // Reads the address the activity gave to the WebView, including any query it appended.
        return shadowOf(webView(act.getWindow().getDecorView())).getLastLoadedUrl();
    }

    @Test
    public void withdrawingConsentLogsOut() {
        StandIn.login("10001", "5f0c2a9e7b1d4c38");
        OriginalWebActivity act = openPolicy();
        // The logged-in uid and token are appended to the page address as query parameters.
        assertTrue(loadedUrl(act).contains("uid=10001&token=5f0c2a9e7b1d4c38"));
        EkwJsBridge.JsInterface jscomm = (EkwJsBridge.JsInterface)
                shadowOf(webView(act.getWindow().getDecorView())).getJavascriptInterface("jscomm");

        // postMessage returns true when the bridge recognised and handled the event.
        assertTrue(jscomm.postMessage("{\"event\":\"ek_privacy_back\"}"));
        // The event's handling is posted to the main looper; idling lets the confirm dialog appear
        // before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
        // A second idle runs the logout work queued by the confirm click.
        shadowOf(Looper.getMainLooper()).idle();

        // The default of false means a removed key passes as well as a stored false.
        assertFalse(RuntimeEnvironment.getApplication()
                .getSharedPreferences("sp_ek_wisdom_user_data", Context.MODE_PRIVATE)
                .getBoolean("sp_is_logined", false));
        // The login screen start is read from the application's shadow, not from the page
        // activity's.
        Intent login = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.lanvifen.wisdom.teacher.activity.login.LoginMainActivity",
                login.getComponent().getClassName());

        // The next teacher's pages carry the next teacher's login.
        StandIn.login("10002", "9a4e61d0c2b7f853");
        // Had the logout kept the cached login data, this page would still carry the first
        // teacher's uid and token.
        assertTrue(loadedUrl(openPolicy()).contains("uid=10002&token=9a4e61d0c2b7f853"));
    }
}
