/*
 * Screen that wires three buttons to one FlagAwardPopup, each through a listener that sets its own
 * award level before showing it, then logs the device's display metrics.
 */
package com.lanvifen.wisdom.teacher.activity

import android.os.Bundle
import android.widget.Button
import com.lanvifen.wisdom.teacher.R
import com.lanvifen.wisdom.teacher.ViewIds
import com.lanvifen.wisdom.teacher.activity.base.NetWorkAct
import com.lanvifen.wisdom.teacher.utils.LogUtils
import com.lanvifen.wisdom.teacher.view.popup.FlagAwardPopup

class TestActivity : NetWorkAct() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_test)

        // All three listeners share this one popup, so each click overwrites the level set by the
        // previous click.
        val popup = FlagAwardPopup(activity)

        findViewById<Button>(ViewIds.btn_responder).setOnClickListener(ResponderClickListener(popup))
        findViewById<Button>(ViewIds.btn_rv).setOnClickListener(RvClickListener(popup))
        findViewById<Button>(ViewIds.btn_select).setOnClickListener(SelectClickListener(popup))

        val displayMetrics = resources.displayMetrics

        LogUtils.logDebug("sdadsdd", "density:" + displayMetrics.density)
        LogUtils.logDebug("sdadsdd", "density:" + displayMetrics.density)
        LogUtils.logDebug("sdadsdd", "densityDpi:" + displayMetrics.densityDpi)
        LogUtils.logDebug("sdadsdd", "scaledDensity:" + displayMetrics.scaledDensity)
        LogUtils.logDebug("sdadsdd", "widthPixels:" + displayMetrics.widthPixels)
        LogUtils.logDebug("sdadsdd", "heightPixels:" + displayMetrics.heightPixels)
        // Width in pixels divided by density gives the width in dp, e.g. 1080 px at density 3.0
        // logs 360.0.
        LogUtils.logDebug("sdadsdd", "smallwidth:" + displayMetrics.widthPixels / displayMetrics.density)
        // getDimension returns pixels, so this logs what dp_100 resolves to on this device.
        LogUtils.logDebug("sdadsdd", "100dp:" + resources.getDimension(R.dimen.dp_100))
    }

}
