/*
 * Drives the user centre fragment and PersonalInfoActivity against a local server whose "accounts"
 * data supplies every expected value. Each test first logs in as the first listed teacher. It then
 * waits until the asynchronously loaded name or school appears before comparing the other fields
 * with that same record. The service check captures the dial intent after the confirm dialog, and
 * the feedback check builds FeedbackActivity from the intent the fragment started.
 */
package com.lanvifen.wisdom.teacher.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.lanvifen.wisdom.teacher.R;
import com.lanvifen.wisdom.teacher.StandIn;
import com.lanvifen.wisdom.teacher.activity.PersonalInfoActivity;
import com.lanvifen.wisdom.teacher.activity.base.NetWorkAct;
import com.lanvifen.wisdom.teacher.activity.usercenter.FeedbackActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServer;

/** The user centre: the logged-in teacher's data from getuserinfo, the service call, feedback. */
@RunWith(RobolectricTestRunner.class)
public class UserCenterFragmentTest {

    /** The user centre makes its requests through its host, a NetWorkAct (MainActivity in the app). */
    public static class Host extends NetWorkAct {
    }

    /**
     * Assigned only in loginFirstTeacher, while tearDown stops it unconditionally, so every test
     * has to call that method first.
     */
    private StandInServer server;

    @After
    public void tearDown() {
        server.stop();
    }

    private static String text(Host host, int id) {
        return ((TextView) host.findViewById(id)).getText().toString();
    }

    /**
     * Starts the server and logs in together, and returns the teacher record that all assertions
     * compare against, so expected and shown values come from the same data.
     */
    private JsonObject loginFirstTeacher() throws Exception {
        server = StandIn.startServer();
        JsonObject teacher = server.data("accounts").getAsJsonObject().getAsJsonArray("teachers")
                .get(0).getAsJsonObject();
        StandIn.login(teacher.get("uid").getAsString(), teacher.get("token").getAsString());
        return teacher;
    }

    @Test
    public void showsTheTeacherAndOffersServiceAndFeedback() throws Exception {
        JsonObject teacher = loginFirstTeacher();
        // setup() runs the activity through create, start and resume, so the fragment added next
        // is attached to a resumed host.
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        // commitNow adds the fragment synchronously, so its views can be looked up right after.
        host.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, UserCenterFragment.newInstance()).commitNow();

        // Only the name is polled, and the remaining fields are read straight after, so they have
        // to be filled by the time the name appears.
        StandIn.waitFor(() -> text(host, R.id.tv_user_name).equals(teacher.get("realName").getAsString()));
        assertEquals(teacher.get("school").getAsString(), text(host, R.id.tv_school_name));
        assertEquals(teacher.get("phone").getAsString(), text(host, R.id.tv_phone));
        assertEquals(teacher.get("account").getAsString(), text(host, R.id.tv_ek_account));
        // Both counters include the same layout, so tv_bean_num is looked up inside each include
        // rather than from the activity root.
        assertEquals(teacher.get("creditNum").getAsString(),
                ((TextView) host.findViewById(R.id.include_bean).findViewById(R.id.tv_bean_num)).getText());
        assertEquals(teacher.get("flowerNum").getAsString(),
                ((TextView) host.findViewById(R.id.include_flowers).findViewById(R.id.tv_bean_num)).getText());

        host.findViewById(R.id.fl_service).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
        // getNextStartedActivity removes the intent it returns, so the lookup after the feedback
        // click sees only the feedback intent.
        Intent dial = shadowOf(host).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:" + host.getString(R.string.service_phone), dial.getDataString());

        host.findViewById(R.id.fl_feedback).performClick();
        Intent feedback = shadowOf(host).getNextStartedActivity();
        assertEquals(FeedbackActivity.class.getName(), feedback.getComponent().getClassName());
        // Building from the captured intent passes its extras on to FeedbackActivity.
        FeedbackActivity page = Robolectric.buildActivity(FeedbackActivity.class, feedback).setup().get();
        StandIn.waitFor(() -> page.getSupportFragmentManager().findFragmentById(R.id.fr_feedback) != null);
        assertTrue(page.getSupportFragmentManager().findFragmentById(R.id.fr_feedback).isAdded());
    }

    /** Personal info (started only by its explicit intent) asks the other host for the same data. */
    @Test
    public void personalInfoShowsTheTeacher() throws Exception {
        JsonObject teacher = loginFirstTeacher();
        PersonalInfoActivity page = Robolectric.buildActivity(PersonalInfoActivity.class).setup().get();
        // The school and account rows share a layout, so tv_desc is looked up within each row's
        // container.
        TextView school = page.findViewById(R.id.school_container).findViewById(R.id.tv_desc);
        StandIn.waitFor(() -> school.getText().toString().equals(teacher.get("school").getAsString()));
        assertEquals(teacher.get("account").getAsString(), ((TextView) page.findViewById(R.id.ek_account_container)
                .findViewById(R.id.tv_desc)).getText().toString());
    }
}
