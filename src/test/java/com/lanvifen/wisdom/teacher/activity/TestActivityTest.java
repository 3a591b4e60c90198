/*
 * Opens TestActivity and clicks three buttons in turn, checking that each click's popup shows its
 * award image built from the drawable for level five, four or two. The popup is taken from the
 * application's shadow as the latest one, so each click must show a new popup for its own check to
 * see it.
 */
package com.lanvifen.wisdom.teacher.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ImageView;
import android.widget.PopupWindow;

import com.lanvifen.wisdom.teacher.R;
import com.lanvifen.wisdom.teacher.ViewIds;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The developer test screen: each button shows the award popup at its level. */
@RunWith(RobolectricTestRunner.class)
public class TestActivityTest {

    @Test
    public void buttonsShowTheAwardPopupAtLevelsFiveFourTwo() {
        TestActivity activity = Robolectric.buildActivity(TestActivity.class).setup().get();
        // Each row is {button id, expected drawable res id}; the button ids come from ViewIds
        // rather than R.
        int[][] cases = {{ViewIds.btn_responder, R.drawable.flag_add_5},
                {ViewIds.btn_rv, R.drawable.flag_add_4}, {ViewIds.btn_select, R.drawable.flag_add_2}};
        for (int[] c : cases) {
            activity.findViewById(c[0]).performClick();
            PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            ImageView award = popup.getContentView().findViewById(R.id.iv_award);
            // getCreatedFromResId tells which drawable resource the ImageView's image was made
            // from.
            assertEquals(c[1], shadowOf(award.getDrawable()).getCreatedFromResId());
        }
    }
}
