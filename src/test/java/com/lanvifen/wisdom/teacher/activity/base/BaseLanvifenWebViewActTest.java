/*
 * Opens BaseLanvifenWebViewAct on the course description page and posts a startCourse event
 * through its jscomm bridge. The test checks that the host starts LectureActivity for a result
 * with request code 10002 and passes the event's params to it as the jsonData extra exactly as the
 * page wrote them.
 */
package com.lanvifen.wisdom.teacher.activity.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.lanvifen.ekwplugins.jsbridge.EkwJsBridge;
import com.lanvifen.wisdom.teacher.activity.lesson.LectureActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** The app's web page host: a page starts the lesson it names. */
@RunWith(RobolectricTestRunner.class)
public class BaseLanvifenWebViewActTest {

    @After
    public void tearDown() {
        // The pages' shared login data is built once per process; the next test starts afresh.
        BaseLanvifenWebViewAct.resetCommonData();
    }

    @Test
    public void startCourseFromThePageOpensTheLessonScreen() {
        Intent intent = new Intent().putExtra("newJsType", true)
                .putExtra("url", "https://res.school.example/js/wisetea/comm/course_desc_local.html");
        BaseLanvifenWebViewAct act = Robolectric.buildActivity(BaseLanvifenWebViewAct.class, intent).setup().get();
        // The object registered on the WebView under the name jscomm, which is the one page script
        // posts to.
        EkwJsBridge.JsInterface jscomm = (EkwJsBridge.JsInterface)
                shadowOf(act.webView.getWebView()).getJavascriptInterface("jscomm");

        String lesson = "{\"title\":\"古诗两首：春晓\",\"bagId\":\"301\",\"list\":[]}";
        // The lesson JSON is embedded verbatim as params, so the same string can be compared with
        // the extra later.
        assertTrue(jscomm.postMessage("{\"event\":\"startCourse\",\"params\":" + lesson + "}"));
        // The event is handled on the main looper, so it is idled before the started activity is
        // read.
        shadowOf(android.os.Looper.getMainLooper()).idle();

        ShadowActivity.IntentForResult started = shadowOf(act).getNextStartedActivityForResult();
        assertEquals(LectureActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(10002, started.requestCode);
        // Plain string equality shows the params are passed on as written, not rebuilt from parsed
        // JSON.
        assertEquals(lesson, started.intent.getStringExtra("jsonData"));
    }
}
