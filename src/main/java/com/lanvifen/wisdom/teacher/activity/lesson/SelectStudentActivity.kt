/*
 * Runs a classroom draw that gets a chosen number of students from the server and lets the teacher
 * award them flags. The count set with the minus and plus buttons is sent in the lottery request.
 * A successful reply fades the controls out while the blur view runs, and the returned students
 * are appended to resultList. When the blur view reports it is done, it fades away and the results
 * appear with a ring sound and a clear button. Award requests for one student or for all results
 * use one request method, and the request id decides how onSuccess2 updates the stored awarded
 * counts and item views.
 */
package com.lanvifen.wisdom.teacher.activity.lesson

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.os.Bundle
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.lanvifen.dataparser.json.JsonHelper
import com.lanvifen.wisdom.teacher.R
import com.lanvifen.wisdom.teacher.ViewIds
import com.lanvifen.wisdom.teacher.activity.base.NetWorkAct
import com.lanvifen.wisdom.teacher.analytics.ZhugeTracker
import com.lanvifen.wisdom.teacher.entity.StudentInfoEntity
import com.lanvifen.wisdom.teacher.listener.OnPositionChangeListener
import com.lanvifen.wisdom.teacher.manager.ScreenCaptureManager
import com.lanvifen.wisdom.teacher.utils.SoundPlayer
import com.lanvifen.wisdom.teacher.utils.ToastUtils
import com.lanvifen.wisdom.teacher.view.dialog.FlagsAwardDialog
import com.lanvifen.wisdom.teacher.view.popup.FlagAwardPopup
import com.lanvifen.wisdom.teacher.view.popup.FlagRatingPopup
import com.lanvifen.wisdom.teacher.view.selectstudent.StudentItemView
import com.lanvifen.wisdom.teacher.view.selectstudent.ResultLayout
import com.lanvifen.wisdom.teacher.view.selectstudent.SelectBlurView
import com.umeng.analytics.MobclickAgent
import org.json.JSONObject

/**
 * Serves as the click listener for every control and as the result listener in each requestJson
 * call, so all network replies arrive in onSuccess2 or onFailure2, keyed by request id.
 */
class SelectStudentActivity : NetWorkAct(), View.OnClickListener, NetWorkAct.ResultListener {

    /**
     * Both ids are set only by handleExtras and go unchanged into the lottery, award and reset
     * requests; without extras they stay null.
     */
    private var classBag: String? = null                          // 课包id
    private var classId: String? = null                           // 当前班级id

    private var soundPlayer: SoundPlayer? = null                  // 声音播放者

    private var lotteryStartAnimator: ValueAnimator? = null       // 选择数值转换为开始按钮的动画
    private var showButtonAnimator: ValueAnimator? = null         // 选择结果动画时，回显按钮的动画
    private var blurHideAnimator: ValueAnimator? = null           // 选择结果动画时，滚动布局隐藏的动画
    /**
     * Scales the clear button from 0 to 1; it is kept across draws, and its listeners are re-added
     * on each show and dropped when the scale-in ends.
     */
    private var clearAnimator: ValueAnimator? = null

    private var awardDialog: FlagsAwardDialog? = null             // 奖励等级窗
    /**
     * Set when an award is chosen and read when that reply arrives, both to add to the awarded
     * counts and to pick the toast.
     */
    private var awardPoints: Int = 0                              // 奖励等级值
    private var awardPopup: FlagAwardPopup? = null                // 奖励等级弹框

    private val ringSound = "ring"                                // 提示音
    /**
     * Kept between 1 and 8 because updateCount disables the minus or plus button at each end.
     */
    private var selectCount = 1                                   // 选学生人数
    /**
     * Appended to by each successful draw and emptied only by clearResults; the award code assumes
     * its order matches the child order of the result layout.
     */
    private val resultList = ArrayList<StudentInfoEntity>()    // 学生选段结果
    /**
     * Index of the student whose single award is pending; showAwardPopup reads it, and the
     * award-all path sets it to -1.
     */
    private var selectedPosition = -1                             // 选中的角标
    private val mContext get() = activity

    override fun initImmersionBar() {
        super.initImmersionBar()
        if (null != immersionBar) {
            // Turns off system-window fitting for this screen's immersion bar before applying it.
            immersionBar!!.fitsSystemWindows(false).init()
        }
    }

    override fun initListeners() {
        super.initListeners()
        findViewById<ImageView>(ViewIds.iv_close).setOnClickListener(this)
        findViewById<TextView>(ViewIds.btn_sub).setOnClickListener(this)
        findViewById<TextView>(ViewIds.btn_add).setOnClickListener(this)
        findViewById<TextView>(ViewIds.btn_start).setOnClickListener(this)
        findViewById<TextView>(ViewIds.btn_clear).setOnClickListener(this)
        findViewById<TextView>(ViewIds.btn_award).setOnClickListener(this)
        // The blur view calls back when its selection run ends, and that starts the fade that
        // reveals the results.
        findViewById<SelectBlurView>(ViewIds.select_blur).setOnSelectionFinishedListener(object : SelectBlurView.OnSelectionFinishedListener {
            override fun onSelectionFinished() {
                hideBlurOverlay()
            }
        })
        findViewById<ResultLayout>(ViewIds.resultLayout)
                .setOnAwardClickListener(object : OnPositionChangeListener {
                    // position indexes both the result layout children and resultList; it and the
                    // award value are stored first so showAwardPopup can apply them once
                    // AWARD_SIGNAL succeeds.
                    override fun onPositionChanged(popup: FlagRatingPopup, position: Int, award: Int) {
                        selectedPosition = position
                        awardPoints = award
                        val uid = resultList[position].uid.toString()
                        awardStudent(uid, award, AWARD_SIGNAL)
                        ZhugeTracker.trackRewardEvent("抽选", false)
                    }
                })
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.iv_close -> finish()
            // The count changes before updateCount runs; the buttons' enabled state is what keeps
            // it inside 1..8.
            R.id.btn_sub -> updateCount(--selectCount)
            R.id.btn_add -> updateCount(++selectCount)
            R.id.btn_start -> {
                MobclickAgent.onEvent(mContext, "wis_2_06")
                // Nothing animates until this request succeeds.
                requestLottery()
            }
            R.id.btn_clear -> clearResults()
            R.id.btn_award -> {
                ZhugeTracker.trackRewardEvent("抽选", true)
                MobclickAgent.onEvent(mContext, "wis_2_13")
                showAwardDialog()
            }
            else -> {
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        soundPlayer?.release()
        lotteryStartAnimator?.let {
            if (it.isStarted)
                it.cancel()
        }
        showButtonAnimator?.let {
            if (it.isStarted)
                it.cancel()
        }
        clearAnimator?.let {
            if (it.isStarted)
                it.cancel()
        }
        // Blur view animators are stopped too, and the award listener is detached so no award
        // callback reaches this activity after destruction.
        findViewById<SelectBlurView>(ViewIds.select_blur).cancelAnimators(true)
        findViewById<ResultLayout>(ViewIds.resultLayout)
                .setOnAwardClickListener(null)
        // Sends the reset request on exit unless a screen capture is still running.
        resetParallelWork()
    }

    override fun setupData() {
        super.setupData()
        if (soundPlayer == null) {
            // Created once; the selector sound is loaded under the "ring" key that every playOnce
            // call uses.
            soundPlayer = SoundPlayer(2).also { it.load(this, ringSound, R.raw.selector) }
        }
    }

    private fun updateCount(count: Int) {
        when (count) {
            // At the ends only the limiting button is disabled. For example, going from 2 to 1
            // disables minus while plus stays enabled from before, and any middle value re-enables
            // both.
            1 -> findViewById<TextView>(ViewIds.btn_sub).isEnabled = false
            8 -> findViewById<TextView>(ViewIds.btn_add).isEnabled = false
            else -> {
                findViewById<TextView>(ViewIds.btn_sub).isEnabled = true
                findViewById<TextView>(ViewIds.btn_add).isEnabled = true
            }
        }
        findViewById<TextView>(ViewIds.tv_num).text = "$count"
    }

    override fun handleExtras(bundle: Bundle?) {
        super.handleExtras(bundle)
        // A missing bundle leaves both ids null.
        bundle ?: return
        classBag = bundle.getString("classBag")
        classId = bundle.getString("classId")
    }

    override fun onSuccess2(result: String, requestId: Int) {
        when (requestId) {
            LOTTERY_SIGNAL -> {
                ZhugeTracker.trackEventWithType("【开始抽选】-状态-抽选互动", true)
                // The animation starts before the reply is parsed; startSelectionAnimation marks
                // the blur view unavailable, and it is marked available again only after the list
                // is appended.
                ScreenCaptureManager.stopCapture(true)
                startSelectionAnimation()
                // A null or empty parse adds nothing, which can leave the result layout empty and
                // the award button disabled.
                val list = JsonHelper.fromJsonList(result, StudentInfoEntity::class.java)
                if (list != null) {
                    if (list.size > 0) {
                        resultList.addAll(list)
                    }
                }
                findViewById<SelectBlurView>(ViewIds.select_blur).setAvailableData(true)
            }
            AWARD_SIGNAL -> {
                showAwardPopup()
            }
            AWARD_ALL_SIGNAL -> {
                try {
                    val jobj = JSONObject(result)
                    // msg 0 means the award was applied, so it shows a toast by level and updates
                    // the counts; 1 also updates the counts but shows the limit message; 2 shows a
                    // failure and leaves the counts unchanged; other values and parse errors show
                    // nothing.
                    when (jobj.optInt("msg")) {
                        0 -> {
                            ToastUtils.showTipByType(awardPoints)
                            updateResultScores()
                        }
                        1 -> {
                            updateResultScores()
                            val title = mContext.resources.getString(R.string.wis_award_title_succ)
                            val message = mContext.resources.getString(R.string.wis_award_all_limit)
                            showAwardMessage(title, message)
                        }
                        2 -> {
                            val title = mContext.resources
                                    .getString(R.string.wis_award_title_failed)
                            val message = mContext.resources
                                    .getString(R.string.wis_award_all_failed)
                            showAwardMessage(title, message)
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            else -> {
            }
        }
    }

    override fun onFailure2(code: Int, result: String, requestId: Int) {
        when (requestId) {
            LOTTERY_SIGNAL -> {
                // Marks the blur view available just as success does, then shows the server's
                // message.
                findViewById<SelectBlurView>(ViewIds.select_blur).setAvailableData(true)
                ToastUtils.showToast(result)
            }
            AWARD_SIGNAL, AWARD_ALL_SIGNAL -> ToastUtils.showToast(result)
            else -> {
            }
        }
    }

    override fun getDefaultLayoutId(): Int = R.layout.activity_select_student

    /**请求选段：抽选人数**/
    private fun requestLottery() {
        val map = HashMap<String, String?>()
        map["classbag"] = classBag
        map["classid"] = classId
        // num carries the current count, 1 to 8.
        map["num"] = selectCount.toString()
        requestJson("https://mapi.teacher.example/wise/index/lottery", map, tag,
                LOTTERY_SIGNAL, this, true)
    }

    /**显示开始抽选图标**/
    private fun showStartButton(duration: Long) {
        findViewById<RelativeLayout>(ViewIds.rl_number).visibility = View.VISIBLE
        findViewById<TextView>(ViewIds.btn_start).visibility = View.VISIBLE
        // Kept across clears; the duration is updated on each call, even while a run is in
        // progress.
        if (showButtonAnimator == null) {
            showButtonAnimator = ValueAnimator.ofFloat(0f, 1f)
                    .also { it.interpolator = LinearInterpolator() }
        }
        showButtonAnimator?.duration = duration
        // A fade already in progress is left alone, so repeated calls don't stack listeners.
        if (showButtonAnimator!!.isStarted || showButtonAnimator!!.isRunning) {
            return
        }
        // Fades the number row and start button from 0 to 1 while the blur view fades the opposite
        // way.
        showButtonAnimator?.addUpdateListener { animation ->
            findViewById<RelativeLayout>(ViewIds.rl_number).alpha = animation.animatedValue as Float
            findViewById<TextView>(ViewIds.btn_start).alpha = animation.animatedValue as Float
            findViewById<SelectBlurView>(ViewIds.select_blur).alpha = 1f - animation.animatedValue as Float
        }
        showButtonAnimator?.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                super.onAnimationEnd(animation)
                findViewById<RelativeLayout>(ViewIds.rl_number).isEnabled = true
                findViewById<TextView>(ViewIds.btn_start).isEnabled = true
                findViewById<SelectBlurView>(ViewIds.select_blur).stopSelecting()
                findViewById<SelectBlurView>(ViewIds.select_blur).visibility = View.INVISIBLE
                // Listeners are dropped at the end so the next call can add fresh ones without
                // each firing twice.
                animation.removeAllListeners()
                showButtonAnimator!!.removeAllUpdateListeners()
            }
        })
        showButtonAnimator?.start()
    }

    /**选学生期间：开始选学生结束回调：隐藏模糊效果**/
    private fun hideBlurOverlay() {
        // Fades the blur view from 1 to 0 over 300 ms.
        if (blurHideAnimator == null) {
            blurHideAnimator = ValueAnimator.ofFloat(1f, 0f)
                    .also { it.duration = 300 }
                    .also { it.interpolator = LinearInterpolator() }
        }
        // 动画未进行时才添加监听，但总会重新开始
        if (!blurHideAnimator!!.isStarted && !blurHideAnimator!!.isRunning) {
            blurHideAnimator?.addUpdateListener { animation ->
                findViewById<SelectBlurView>(ViewIds.select_blur).alpha = animation.animatedValue as Float
            }
            blurHideAnimator?.addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    super.onAnimationEnd(animation)
                    findViewById<SelectBlurView>(ViewIds.select_blur).stopSelecting()
                    findViewById<SelectBlurView>(ViewIds.select_blur).visibility = View.INVISIBLE
                    // Results are shown only after the blur view has become invisible.
                    setupResultList()
                    animation.removeAllListeners()
                    blurHideAnimator!!.removeAllUpdateListeners()
                }
            })
        }
        blurHideAnimator?.start()
    }

    //显示抽选结果
    private fun setupResultList() {
        // Shows the students, plays the ring sound and pops in the clear button; award-all is
        // enabled only when at least one student was drawn.
        findViewById<ResultLayout>(ViewIds.resultLayout).setStudents(resultList, selectCount)
        soundPlayer!!.playOnce(ringSound)
        showClearButton()
        findViewById<TextView>(ViewIds.btn_award).isEnabled = resultList.size > 0
    }

    //点击开始后的抽选动画
    private fun startSelectionAnimation() {
        // Disables the controls so start can't be pressed again while the draw runs.
        findViewById<RelativeLayout>(ViewIds.rl_number).isEnabled = false
        findViewById<TextView>(ViewIds.btn_start).isEnabled = false
        // Stays unavailable until onSuccess2 has appended the new students.
        findViewById<SelectBlurView>(ViewIds.select_blur).setAvailableData(false)
        findViewById<SelectBlurView>(ViewIds.select_blur).setNumber(selectCount)
        findViewById<SelectBlurView>(ViewIds.select_blur).startSelecting()
        findViewById<SelectBlurView>(ViewIds.select_blur).visibility = View.VISIBLE
        if (lotteryStartAnimator == null) {
            val animator = ValueAnimator.ofFloat(1f, 0f)
            animator.apply {
                duration = 300
                interpolator = LinearInterpolator()
            }
            lotteryStartAnimator = animator
        }
        // A run already in progress is not restarted.
        if (lotteryStartAnimator!!.isStarted) {
            return
        }
        // Fades the number row and start button from 1 to 0 while the blur view fades in from 0 to
        // 1.
        lotteryStartAnimator!!.addUpdateListener { animation ->
            findViewById<RelativeLayout>(ViewIds.rl_number).alpha = animation.animatedValue as Float
            findViewById<TextView>(ViewIds.btn_start).alpha = animation.animatedValue as Float
            findViewById<SelectBlurView>(ViewIds.select_blur).alpha = 1f - animation.animatedValue as Float
        }
        lotteryStartAnimator!!.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                super.onAnimationEnd(animation)
                findViewById<RelativeLayout>(ViewIds.rl_number).visibility = View.INVISIBLE
                findViewById<TextView>(ViewIds.btn_start).visibility = View.INVISIBLE
                lotteryStartAnimator!!.cancel()
                animation.removeAllListeners()
                lotteryStartAnimator!!.removeAllUpdateListeners()
                // The animator is discarded when it ends, so each draw builds a new one.
                lotteryStartAnimator = null
            }
        })
        lotteryStartAnimator!!.start()
    }

    //请求奖励接口
    private fun awardStudent(uid: String, award: Int, signal: Int) {
        val map = HashMap<String, String?>()
        // The ids are wrapped in brackets: uid 15 becomes "[15]", the award-all string "15,16"
        // becomes "[15,16]", and no results give "[]".
        map["stuids"] = String.format("[%s]", uid)
        map["classbag"] = classBag
        map["classid"] = classId
        map["typeid"] = "2"
        map["typename"] = "抽选奖励"
        map["flag"] = award.toString()
        requestJson("https://mapi.teacher.example/wise/index/ajflag",
                map,
                tag, signal, this, true)
    }

    //点击奖励按钮显示奖励对话框
    private fun showAwardDialog() {
        // Built once; its listener sends the award-all request and marks no single position as
        // pending.
        if (awardDialog == null) {
            val listener = object : FlagsAwardDialog.FlagsAwardListener {
                override fun onAwardSelected(value: Int) {
                    MobclickAgent.onEvent(mContext, "wis_2_14")
                    // awardPoints is stored for the reply handler, which adds it to every result.
                    awardStudent(buildUidString(), value, AWARD_ALL_SIGNAL)
                    awardPoints = value
                    selectedPosition = -1
                }
            }
            awardDialog = FlagsAwardDialog(mContext, listener)
        }
        awardDialog?.let {
            it.showAwardFlags()
            it.show()
        }
    }

    //构建一键奖励的uid字符串 (uid.0,uid.1,...)
    private fun buildUidString(): String {
        // For example, three results with uids 7, 8 and 9 give "7,8,9"; the break skips the comma
        // after the last one.
        val lastIndex = resultList.size - 1
        if (lastIndex == -1) {
            return ""
        }
        val builder = StringBuilder()
        for (i in 0..lastIndex) {
            builder.append(resultList[i].uid)
            if (i == lastIndex) {
                break
            }
            builder.append(",")
        }
        return builder.toString()
    }

    //一键奖励成功后更新各位置奖励等级
    private fun updateResultScores() {
        val resultLayout = findViewById<ResultLayout>(ViewIds.resultLayout)
        for (i in 0 until resultList.size) {
            val result = resultList[i]
            // Adds the award to each student, capped at maxaward: awarded 3, award 2 and max 4
            // give 4.
            var flag = result.awarded + awardPoints
            if (flag > result.maxaward) {
                flag = result.maxaward
            }
            result.awarded = flag
            // Child i is taken to be the StudentItemView for resultList[i]; a missing child is
            // skipped.
            val view = resultLayout.getChildAt(i)
            if (view != null) {
                (view as StudentItemView).setFlag(result.awarded)
            }
        }
    }

    //单个奖励成功后显示奖励弹框并更新奖励等级
    private fun showAwardPopup() {
        // The popup is created on first use; its end listener plays the ring sound.
        val popup = awardPopup ?: FlagAwardPopup(mContext).also {
            awardPopup = it
            it.setListener(object : FlagAwardPopup.OnAwardEndListener {
                override fun onEnd() {
                    soundPlayer!!.playOnce(ringSound)
                }
            })
        }
        val resultLayout = findViewById<ResultLayout>(ViewIds.resultLayout)
        // selectedPosition comes from the ResultLayout callback that sent this award.
        val studentView = resultLayout.getChildAt(selectedPosition)
        if (studentView != null) {
            val anchorView = studentView.findViewById<View>(R.id.ll_name)
            popup.setAwardLevel(awardPoints)
            popup.showOnView(anchorView)
        }
        val resultEntity = resultList[selectedPosition]
        // Applies the same capped addition as updateResultScores, but only to this one student.
        val points = resultEntity.awarded + awardPoints
        resultEntity.awarded = when {
            points > resultEntity.maxaward -> resultEntity.maxaward
            else -> points
        }
        val itemView = studentView as StudentItemView
        itemView.setFlag(resultEntity.awarded)
    }

    //显示清空按钮
    private fun showClearButton() {
        val clear = findViewById<LinearLayout>(ViewIds.ll_clear)
        clear.visibility = View.VISIBLE
        if (clearAnimator == null) {
            clearAnimator = ValueAnimator.ofFloat(0f, 1f).also {
                it.duration = 300
                it.interpolator = LinearInterpolator()
            }
        }
        // Listeners are added on every call and removed when the scale-in ends.
        clearAnimator?.apply {
            addUpdateListener {
                val value = it.animatedValue as Float
                findViewById<LinearLayout>(ViewIds.ll_clear).apply {
                    scaleX = value
                    scaleY = value
                }
            }
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    super.onAnimationEnd(animation)
                    clearAnimator!!.removeAllListeners()
                    clearAnimator!!.removeAllUpdateListeners()
                }
            })
            start()
        }
    }

    //清空已选结果，显示开始抽选按钮
    private fun clearResults() {
        findViewById<LinearLayout>(ViewIds.ll_clear).visibility = View.INVISIBLE
        // Emptying the list here keeps the next draw from appending to old results.
        resultList.clear()
        findViewById<ResultLayout>(ViewIds.resultLayout).clearStudents()
        // Fades the start controls back in over 300 ms.
        showStartButton(300)
    }

    private fun resetParallelWork() {
        // No reset request is sent while ScreenCaptureManager reports capturing.
        if (ScreenCaptureManager.capturing) {
            return
        }
        val map = HashMap<String, String?>()
        map["classid"] = classId
        requestJson("https://mapi.teacher.example/wise/index/resetparallelwork", map, tag, RESET_SIGNAL, this, false)
    }

    private fun showAwardMessage(title: String, message: String) {
        // Only the award dialog shows these messages; it exists whenever an award-all reply
        // arrives, because only that dialog sends the request.
        awardDialog?.let {
            it.showMessage(title, message)
            it.show()
        }
    }

    companion object {
        /**
         * Request ids routed by onSuccess2 and onFailure2; RESET_SIGNAL has no branch there, so
         * its reply is ignored.
         */
        private const val LOTTERY_SIGNAL = 2012//请求抽选学生
        private const val RESET_SIGNAL = 2015//退出页面发起请求
        private const val AWARD_SIGNAL = 2018//请求奖励
        private const val AWARD_ALL_SIGNAL = 2019//一键奖励
    }
}
