/*
 * Shows web content in a plain WebView screen and handles one page event itself: "ek_privacy_back"
 * opens a dialog asking whether to withdraw consent to the privacy policy, while other event types
 * go to the base class. The dialog is created once, reused on later events, and dismissed and
 * released in onDestroy.
 */
package com.lanvifen.wisdom.teacher.activity

import com.lanvifen.wisdom.teacher.R
import com.lanvifen.wisdom.teacher.activity.base.BaseLanvifenWebViewAct
import com.lanvifen.wisdom.teacher.utils.LogUtils
import com.lanvifen.wisdom.teacher.view.dialog.CommonHintDialog

//原生WebView 页面
class OriginalWebActivity : BaseLanvifenWebViewAct(){

    //撤回隐私协议弹窗
    private var revokeDialog: CommonHintDialog? = null

    override fun customizedLocalEvent(type: String, json: String): Boolean {
        LogUtils.logDebug(tag, "customizedLocalEvent===> type=$type json=$json")
        return when(type) {
            "ek_privacy_back" -> {
                // The dialog is shown through runOnUiThread so it is touched on the UI thread, and
                // true is returned before it appears.
                runOnUiThread {
                    showRevokeDialog()
                }
                true
            }
            else -> super.customizedLocalEvent(type, json)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        revokeDialog?.dismiss()
        revokeDialog = null
    }

    //撤回隐私协议
    private fun showRevokeDialog() {
        if (revokeDialog == null) {
            val builder = CommonHintDialog.Builder(activity)
            builder.setTitle("撤回提醒")
            builder.setContent("如选择撤回对《隐私政策》的同意，将自动退出星辰学堂教师端，是否确认撤回同意？")
            revokeDialog = builder.build(RevokeDialogListener())
        }
        revokeDialog?.show()
    }

    override fun setContentXML() {
        setContentView(R.layout.activity_base_original_web)
    }
}
