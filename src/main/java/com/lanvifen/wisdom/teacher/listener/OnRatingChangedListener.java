/*
 * Reports a RatingBar's new rating as a whole number.
 */
package com.lanvifen.wisdom.teacher.listener;

import android.widget.RatingBar;

public interface OnRatingChangedListener {
    void onRatingChanged(RatingBar ratingBar, int newRating);
}
