/*
 * Click handler that sets the shared award popup to level 4, then shows it on the clicked view.
 */
package com.lanvifen.wisdom.teacher.activity

import android.view.View
import com.lanvifen.wisdom.teacher.view.popup.FlagAwardPopup

class RvClickListener(private val popup: FlagAwardPopup) : View.OnClickListener {

    override fun onClick(v: View) {
        popup.setAwardLevel(4)
        popup.showOnView(v)
    }
}
