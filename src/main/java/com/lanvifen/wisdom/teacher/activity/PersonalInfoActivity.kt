/*
 * Displays user profile data. initViews binds the header image and the labelled rows. setupData
 * then sends one user-info request with this activity as the result listener, and onSuccess2
 * parses the reply into UserInfoEntity and fills the rows. Failures are ignored, so rows keep
 * whatever text their layout gave them.
 */
package com.lanvifen.wisdom.teacher.activity

import android.view.View
import android.widget.ImageView
import com.lanvifen.dataparser.json.JsonHelper
import com.lanvifen.wisdom.teacher.R
import com.lanvifen.wisdom.teacher.activity.base.NetWorkAct
import com.lanvifen.wisdom.teacher.entity.UserInfoEntity
import com.lanvifen.wisdom.teacher.utils.ImageLoader
import com.lanvifen.wisdom.teacher.view.SettingItemContainer
import com.facebook.drawee.view.SimpleDraweeView

class PersonalInfoActivity : NetWorkAct(), NetWorkAct.ResultListener {
    override fun getDefaultLayoutId() = R.layout.activity_personal_info


    private lateinit var ivBack: ImageView
    private lateinit var ivIcon: SimpleDraweeView
    private lateinit var nameContainer: SettingItemContainer
    private lateinit var phoneContainer: SettingItemContainer
    private lateinit var accountContainer: SettingItemContainer
    private lateinit var schoolContainer: SettingItemContainer
    private lateinit var beanContainer: SettingItemContainer
    private lateinit var flowerContainer: SettingItemContainer

    override fun initViews() {
        super.initViews()
        ivBack = findViewById(R.id.iv_back)
        ivIcon = findViewById(R.id.iv_icon)
        nameContainer = findViewById(R.id.name_container)
        phoneContainer = findViewById(R.id.phone_container)
        accountContainer = findViewById(R.id.ek_account_container)
        schoolContainer = findViewById(R.id.school_container)
        beanContainer = findViewById(R.id.bean_container)
        flowerContainer = findViewById(R.id.flower_container)
        ivBack.setOnClickListener {
            finish()
        }
    }

    override fun setupData() {
        super.setupData()
        // The reply writes into views found in initViews, so those must be bound before a reply
        // arrives.
        requestUserInfo(true)
    }

    override fun onSuccess2(json: String?, flag: Int) {
        // Only replies carrying CODE_USER_INFO are handled, and any other flag is ignored.
        if (flag == CODE_USER_INFO) {
            bindUserInfo(json)
        }
    }

    /**
     * Errors are dropped: no message is shown and the rows keep their current text.
     */
    override fun onFailure2(errorCode: Int, errorMsg: String?, flag: Int) {}

    private fun bindUserInfo(json: String?) {
        val userInfo = JsonHelper.parse(json, UserInfoEntity::class.java)
        // If parsing yields null, nothing on screen changes.
        userInfo?.let {
            val iconUrl = it.portraitUrl
            ImageLoader.loadImage(ivIcon, iconUrl, false)
            nameContainer.setDesc(it.realName)
            // Phone is written only when non-empty, and the bean and flower counts only when above
            // zero, so a missing or zero value keeps the row's existing text. For example, a
            // creditNum of 0 leaves the default and a creditNum of 12 shows "12". Name, account
            // and school are written as given, and a null value clears the text.
            if (!it.phone.isNullOrEmpty()) phoneContainer.setDesc(it.phone)
            accountContainer.setDesc(it.userAccount)
            schoolContainer.setDesc(it.school)
            if (it.creditNum > 0) beanContainer.setDesc("${it.creditNum}")
            if (it.flowerNum > 0) flowerContainer.setDesc("${it.flowerNum}")
        }
    }

    private fun requestUserInfo(isSync: Boolean) {
        // Sends null parameters along with the activity tag and this listener, and the outcome
        // returns through onSuccess2 or onFailure2.
        requestJson(URL_USER_INFO, null, tag, CODE_USER_INFO, this, isSync)
    }

    companion object {
        private const val URL_USER_INFO = "https://mapi.example/wise/user/getuserinfo"
        /**
         * Request tag passed to requestJson; onSuccess2 matches replies against it.
         */
        private const val CODE_USER_INFO = 0x0BB8
    }
}
