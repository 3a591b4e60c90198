/*
 * Reports a new position and value chosen in a FlagRatingPopup.
 */
package com.lanvifen.wisdom.teacher.listener;

import com.lanvifen.wisdom.teacher.view.popup.FlagRatingPopup;

public interface OnPositionChangeListener {
    void onPositionChanged(FlagRatingPopup popup, int position, int value);
}
