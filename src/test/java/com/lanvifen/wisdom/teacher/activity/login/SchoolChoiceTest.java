/*
 * Walks through the three ways of reaching the login screen with a school chosen: the county list
 * from a location, the area picker when location fails, and the keyword search. Each path ends in
 * an intent whose serialized SchoolEntity or AreaEntity is checked, and the started() helper pops
 * that intent from the activity's queue. The row, tap and currentList helpers idle the main looper
 * first, so lists are laid out before their children are read. The location given to the county
 * screen comes from a system property, which tearDown clears together with destroying the county
 * screen, because that screen shares its state with the other pages.
 */
package com.lanvifen.wisdom.teacher.activity.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.lanvifen.http.okgoclient.ConfigManager;
import com.lanvifen.wisdom.teacher.MyApplication;
import com.lanvifen.wisdom.teacher.R;
import com.lanvifen.wisdom.teacher.StandIn;
import com.lanvifen.wisdom.teacher.adapter.SearchSchoolAdapter;
import com.lanvifen.wisdom.teacher.entity.AreaEntity;
import com.lanvifen.wisdom.teacher.entity.SchoolEntity;
import com.lanvifen.wisdom.teacher.utils.SpUtils;
import com.lanvifen.wisdom.teacher.view.dialog.SelectAreaDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.concurrent.Semaphore;

import okhttp3.Dispatcher;

import standin.StandInServer;

/** J2: choosing a school by location, by area and by search, up to the login screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1024dp-h768dp")
public class SchoolChoiceTest {
    /**
     * Restarted for each test; the search test also wraps one of its routes.
     */
    private StandInServer server;
    /**
     * Kept in a field so tearDown can destroy the county screen even after a failed assertion; a
     * test that destroys it itself sets it to null.
     */
    private ActivityController<?> county;

    @Before
    public void setUp() throws Exception {
        server = StandIn.startServer();
    }

    @After
    public void tearDown() {
        // SelectCountyActivity clears the location and area list it shares with the other pages.
        if (county != null) county.pause().stop().destroy();
        // Only the first test sets the location; clearing it keeps the later tests in their
        // no-location case.
        System.clearProperty("wisdom.location");
        server.stop();
    }

    private static View row(RecyclerView list, int position) {
        shadowOf(Looper.getMainLooper()).idle();
        // Only laid-out positions have a view holder, so the list is idled first; a position not
        // yet on screen gives null here.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** A tap as the finger gives it, for lists that watch touches rather than clicks. */
    private static void tap(View row) {
        RecyclerView list = (RecyclerView) row.getParent();
        // The centre of the row, in the list's coordinates, since the events go to the list and
        // not to the row.
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // The up follows the down at the same point 10 ms later, which the list reads as a tap
        // rather than a drag.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** The school list of the pager's current page. */
    private static RecyclerView currentList(ViewPager pager) {
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            // Pages sit side by side, one pager width apart, so with width w the page for item 1
            // has its left edge at w; matching on that finds the visible page among the ones kept
            // alive.
            if (page.getLeft() == pager.getCurrentItem() * pager.getWidth()) return page.findViewById(R.id.rv_school);
        }
        throw new AssertionError("no current page");
    }

    private static Intent started(Activity activity, Class<?> screen) {
        // Takes the next queued intent off the activity, so each call sees a newer start than the
        // one before.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static SchoolEntity schoolOf(Intent login) {
        return (SchoolEntity) login.getSerializableExtra("schoolEntity");
    }

    @Test
    public void locatedCountiesLeadToTheSchoolsByTypeAndOnToLogin() {
        // The county screen reads its location from this property as comma-separated fields,
        // starting with the province and the city.
        System.setProperty("wisdom.location", "四川省,成都市,75,30.65,104.08");
        county = Robolectric.buildActivity(SelectCountyActivity.class).setup();
        final RecyclerView counties = county.get().findViewById(R.id.rv_county);
        // The four counties of the located city arrive asynchronously from the server.
        StandIn.waitFor(() -> counties.getAdapter().getItemCount() == 4);
        // The location label joins the province and the city with a hyphen.
        assertEquals("四川省-成都市", ((TextView) county.get().findViewById(R.id.tv_location)).getText().toString());
        row(counties, 0).performClick();
        Intent schools = started(county.get(), SelectSchoolActivity.class);
        // The first county row leads to that county's schools.
        assertEquals("510104", ((AreaEntity) schools.getSerializableExtra("areaEntity")).getCountyId());

        Activity select = Robolectric.buildActivity(SelectSchoolActivity.class, schools).setup().get();
        final ViewPager pager = select.findViewById(R.id.view_pager);
        // The first tab lists all six schools of the county.
        StandIn.waitFor(() -> currentList(pager).getAdapter().getItemCount() == 6);
        // The tabs: all, junior, senior, primary; the junior tab lists the two junior schools.
        ViewGroup titles = (ViewGroup) ((ViewGroup) ((ViewGroup) ((ViewGroup) ((ViewGroup)
                select.findViewById(R.id.magic_indicator)).getChildAt(0)).getChildAt(0)).getChildAt(0)).getChildAt(0);
        // The tab strip is reached through the indicator's nested containers; index 1 is the
        // junior tab.
        assertEquals("初中", ((TextView) titles.getChildAt(1)).getText().toString());
        titles.getChildAt(1).performClick();
        // Tapping a tab moves the pager to the matching page.
        assertEquals(1, pager.getCurrentItem());
        RecyclerView junior = currentList(pager);
        assertEquals(2, junior.getAdapter().getItemCount());
        // The click is on the title inside the row, which is the view that opens the login screen.
        row(junior, 0).findViewById(R.id.tv_title).performClick();
        SchoolEntity school = schoolOf(started(select, LoginMainActivity.class));
        assertEquals("锦城第一中学", school.getName());
        assertEquals("锦江区", school.getAreaEntity().getCountyName());
    }

    @Test
    public void schoolsUnderHashKeepTheServersOrder() {
        // A different county, whose three schools are checked in the order the server returns
        // them.
        Intent intent = new Intent().putExtra("areaEntity", new AreaEntity("51", "四川省", "5101", "成都市", "510108", "成华区"));
        Activity select = Robolectric.buildActivity(SelectSchoolActivity.class, intent).setup().get();
        final ViewPager pager = select.findViewById(R.id.view_pager);
        StandIn.waitFor(() -> currentList(pager).getAdapter().getItemCount() == 3);
        RecyclerView all = currentList(pager);
        // The rows must follow the server's order, not an order the client imposes.
        assertEquals("成华中学", ((TextView) row(all, 0).findViewById(R.id.tv_title)).getText().toString());
        assertEquals("四十九中", ((TextView) row(all, 1).findViewById(R.id.tv_title)).getText().toString());
        assertEquals("三十七中", ((TextView) row(all, 2).findViewById(R.id.tv_title)).getText().toString());
    }

    @Test
    public void withoutALocationTheAreaPickerLeadsToTheSchools() {
        county = Robolectric.buildActivity(SelectCountyActivity.class).setup();
        // Ten seconds of looper time let the location attempt give up, since no location property
        // is set.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals("定位失败", ((TextView) county.get().findViewById(R.id.tv_location)).getText().toString());
        // Reload opens the area picker dialog once location has failed.
        county.get().findViewById(R.id.tv_reload).performClick();
        StandIn.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog picker = ShadowDialog.getLatestDialog();
        // Index 1 in each list; the trailing comment names the entry chosen.
        row(picker.findViewById(R.id.rv_province), 1).performClick();   // 广东省
        row(picker.findViewById(R.id.rv_city), 1).performClick();       // 深圳市
        // Confirm stays disabled until a county is also chosen.
        assertTrue(!picker.findViewById(R.id.tv_confirm).isEnabled());
        row(picker.findViewById(R.id.rv_county), 1).performClick();     // 南山区
        assertEquals("广东省-深圳市-南山区", ((TextView) picker.findViewById(R.id.tv_location)).getText().toString());
        picker.findViewById(R.id.tv_confirm).performClick();
        // Confirm starts the school list with the chosen county's AreaEntity.
        AreaEntity area = (AreaEntity) started(county.get(), SelectSchoolActivity.class).getSerializableExtra("areaEntity");
        assertEquals("440305", area.getCountyId());
    }

    @Test
    public void closingTheAppClosesAnOpenAreaPicker() {
        county = Robolectric.buildActivity(SelectCountyActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        county.get().findViewById(R.id.tv_reload).performClick();
        StandIn.waitFor(() -> ShadowDialog.getLatestDialog() instanceof SelectAreaDialog);
        Dialog picker = ShadowDialog.getLatestDialog();
        // Exiting the app has to dismiss the open picker as well.
        MyApplication.getInstance().exitApp(false);
        county.pause().stop().destroy();
        // Already destroyed here, so the field is cleared to keep tearDown from destroying it a
        // second time.
        county = null;
        assertFalse(picker.isShowing());
    }

    @Test
    public void searchPagesTheResultsKeepsTheKeywordAndOpensLogin() {
        ActivityController<SearchSchoolActivity> search = Robolectric.buildActivity(SearchSchoolActivity.class).setup();
        ((EditText) search.get().findViewById(R.id.et_search)).setText("中学");
        final RecyclerView list = search.get().findViewById(R.id.rv_school);
        // 10 schools match: 8 on the first page, the rest loaded at the end of the list.
        StandIn.waitFor(() -> {
            // Each poll scrolls to the end, which asks for the next page; the expected count of 11
            // is one more than the ten matching schools.
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            return list.getAdapter().getItemCount() == 11;
        });
        // Row 9 is the tenth school, which came in with the second page; this list reacts to
        // touches, so the tap is dispatched as touch events.
        tap(row(list, 9));
        SchoolEntity school = schoolOf(started(search.get(), LoginMainActivity.class));
        assertEquals("440304001", school.getId());
        assertEquals("深圳市", school.getAreaEntity().getCityName());
        // The keyword is written to the search history when the page is destroyed, which is why
        // destroy comes before the check.
        search.pause().stop().destroy();
        assertEquals("中学", SpUtils.getString("sp_search_school_history", ""));
    }

    @Test
    public void aLateReplyToAnEarlierKeywordLeavesTheNewResults() {
        String host = "mapi.school-service.example", path = "/wise/area/searchschool";
        // Keeps the server's own handler for the search path so the wrapper below can still pass
        // requests on to it.
        final StandInServer.Handler search = server.handlerOf(host, path);
        final Semaphore late = new Semaphore(0);
        server.route(host, path, call -> {
            // Requests for the shorter keyword block until the semaphore is released; other
            // keywords are answered at once.
            if ("锦".equals(call.param("key"))) late.acquireUninterruptibly();
            return search.handle(call);
        });
        ActivityController<SearchSchoolActivity> page = Robolectric.buildActivity(SearchSchoolActivity.class).setup();
        EditText box = page.get().findViewById(R.id.et_search);
        box.setText("锦");
        // The second keyword is typed while the first request is still held.
        box.setText("锦城第一");
        final SearchSchoolAdapter results = (SearchSchoolAdapter) ((RecyclerView) page.get().findViewById(R.id.rv_school)).getAdapter();
        // The newer keyword's single result arrives first.
        StandIn.waitFor(() -> results.getData().size() == 1);
        // Now the reply to the earlier keyword is let through.
        late.release();
        final Dispatcher calls = ConfigManager.getInstance().getOkHttpClient().dispatcher();
        // When no OkHttp call is running, the late reply has been received; idling the main looper
        // then delivers its callback.
        StandIn.waitFor(() -> calls.runningCallsCount() == 0);
        shadowOf(Looper.getMainLooper()).idle();
        // The late reply must not replace the newer results.
        assertEquals(1, results.getData().size());
        assertEquals("锦城第一中学", results.getData().get(0).getSchool_name());
        page.pause().stop().destroy();
    }

    @Test
    public void aSchoolWithoutAnAreaShowsNoAddress() {
        ActivityController<SearchSchoolActivity> page = Robolectric.buildActivity(SearchSchoolActivity.class).setup();
        EditText box = page.get().findViewById(R.id.et_search);
        final RecyclerView list = page.get().findViewById(R.id.rv_school);
        box.setText("锦城");
        StandIn.waitFor(() -> ((SearchSchoolAdapter) list.getAdapter()).getData().size() == 2);
        // A school with an area shows province, city and county in parentheses, joined by em
        // dashes.
        assertEquals("(四川省—成都市—锦江区)", ((TextView) row(list, 0).findViewById(R.id.tv_address)).getText().toString());
        box.setText("外国语");
        StandIn.waitFor(() -> ((SearchSchoolAdapter) list.getAdapter()).getData().size() == 1);
        // For a school with no area, the address text is left empty.
        assertEquals("", ((TextView) row(list, 0).findViewById(R.id.tv_address)).getText().toString());
        page.pause().stop().destroy();
    }
}
