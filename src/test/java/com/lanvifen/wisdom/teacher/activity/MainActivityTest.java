package com.lanvifen.wisdom.teacher.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;

import com.lanvifen.wisdom.teacher.R;
import com.lanvifen.wisdom.teacher.StandIn;
import com.lanvifen.wisdom.teacher.fragment.UserCenterFragment;
import com.lanvifen.wisdom.teacher.fragment.WisOffLineFragment;
import com.lanvifen.wisdom.teacher.fragment.WisOnLineFragment;
import com.lanvifen.wisdom.teacher.manager.ScreenCaptureManager;
import com.lanvifen.wisdom.teacher.utils.SpUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServer;

/** J3: the main screen's tabs, its deep link, the class list it caches and the share prompt. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1024dp-h640dp-land")
public class MainActivityTest {
    /**
     * Kept so that tearDown can stop the server this test's setUp started.
     */
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandIn.startServer();
    }

    @After
    public void tearDown() {
        // The flag is static, so a test that sets it would otherwise leave later tests in this
        // process seeing sharing in progress.
        ScreenCaptureManager.capturing = false;
        server.stop();
    }

    /** The root fragment now shown in the main container. */
    private static Class<?> shown(MainActivity main) {
        // Fragment transactions committed by a click run on the main looper; without this idle the
        // previous tab's fragment could still be the visible one.
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            // Only fragments in the main container count, and a fragment switched away from may
            // still be attached but hidden, so visibility decides which one is current.
            if (fragment.getId() == R.id.fl_main_container && !fragment.isHidden()) return fragment.getClass();
        }
        // Returning null when nothing visible sits in the container makes the assertEquals against
        // a fragment class fail.
        return null;
    }

    private static void click(MainActivity main, int id) {
        // performClick runs the view's click listener at once; an id missing from the layout
        // throws a NullPointerException here.
        main.findViewById(id).performClick();
    }

    @Test
    public void theTabsSwitchTheRootFragmentsAndTheClassListIsCached() {
        StandIn.login("10001", "5f0c2a9e7b1d4c38");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(WisOnLineFragment.class, shown(main));
        assertEquals(View.VISIBLE, main.findViewById(R.id.tab_offline).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.iv_course_des).getVisibility());
        click(main, R.id.tab_offline);
        assertEquals(WisOffLineFragment.class, shown(main));
        click(main, R.id.tab_center);
        assertEquals(UserCenterFragment.class, shown(main));
        assertTrue(main.findViewById(R.id.tab_center).findViewById(R.id.iv_indicator).isShown());
        assertEquals(View.GONE, main.findViewById(R.id.iv_course_des).getVisibility());
        // The class list is stored asynchronously, so the test polls until the stored JSON holds a
        // "class" key instead of reading it once.
        StandIn.waitFor(() -> SpUtils.getUserString("sp_off_class_list", "").contains("\"class\""));

        // The first back press must leave the activity running, and a second one, sent with no
        // time passing, finishes it.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(main.isFinishing());
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(main.isFinishing());
    }

    @Test
    public void theUserCentreLinkSelectsItsTabAndOnlyAccountsGetTheOfflineTab() {
        // No login happens in this test, so the hidden offline tab shows that the tab is offered
        // only to logged-in accounts.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("wisetea://main?pageType=usercenter"));
        MainActivity main = Robolectric.buildActivity(MainActivity.class, link).setup().get();
        assertEquals(UserCenterFragment.class, shown(main));
        assertTrue(main.findViewById(R.id.tab_center).findViewById(R.id.iv_indicator).isShown());
        assertEquals(View.GONE, main.findViewById(R.id.tab_offline).getVisibility());
    }

    @Test
    public void leavingWhileSharingAsksFirstAndStopsTheSharing() {
        StandIn.login("10001", "5f0c2a9e7b1d4c38");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The flag is set after setup, so the launch itself is unaffected and only the tab change
        // meets the prompt.
        ScreenCaptureManager.capturing = true;
        click(main, R.id.tab_offline);
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        // While the prompt is open the online fragment is still shown: the tab switch waits for
        // the answer.
        assertEquals(WisOnLineFragment.class, shown(main));
        // Confirming both clears the capture flag and completes the held-back switch to the
        // offline tab.
        ask.findViewById(R.id.tv_confirm).performClick();
        assertFalse(ScreenCaptureManager.capturing);
        assertEquals(WisOffLineFragment.class, shown(main));
    }
}
