/*
 * Runs a classroom race-to-answer round. The teacher sets how many students may win, from 1 to 8,
 * with ResponderView's stepper, and a start request tagged 2013 opens the round. On success a
 * countdown polls the results (2014) until the teacher, ResponderView or the timer stops the round
 * with a second 2013 request. Each result reply carries the whole winner list so far, so only
 * entries past the current length of students are appended and passed to ResponderView.
 * isRaceStarted is set before each 2013 request, and it is how the shared 2013 reply is read as a
 * start or a stop. Winners can then be given flags one at a time (2018) or all together (2019),
 * and the local awarded counts are raised, capped at maxaward, only once the server answers.
 */
package com.lanvifen.wisdom.teacher.activity.lesson

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Intent
import android.os.Build
import android.os.CountDownTimer
import android.support.annotation.RequiresApi
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.TextView
import com.lanvifen.dataparser.json.JsonHelper
import com.lanvifen.wisdom.teacher.R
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
import com.lanvifen.wisdom.teacher.view.responder.ResponderItemView
import com.lanvifen.wisdom.teacher.view.responder.ResponderView
import com.umeng.analytics.MobclickAgent
import org.json.JSONObject

/**
 * 抢答
 */
@RequiresApi(Build.VERSION_CODES.KITKAT)
class ResponderActivity : NetWorkAct(), View.OnClickListener, NetWorkAct.ResultListener {
    private var classId: String? = null//班级ID
    private var classBag: String? = null//班级Bag

    private var soundPlayer: SoundPlayer? = null
    /**
     * Created once and reused for every round; started by startCountdown and cancelled by stopRace
     * and onDestroy.
     */
    private var countDownTimer: CountDownTimer? = null
    /**
     * Both animators are reused across rounds; their listeners are added on each run and removed
     * in onAnimationEnd, so they do not pile up.
     */
    private var hideAnimator: ValueAnimator? = null
    private var showAnimator: ValueAnimator? = null

    /**
     * Set in requestRace before the request goes out, then read by the 2013 and 2014 reply
     * handlers and by addStudents.
     */
    private var isRaceStarted = false//是否发起抢答标志
    private var awardDialog: FlagsAwardDialog? = null//抢答奖励dialog
    /**
     * Stored before the award request, because the 2018 and 2019 success handlers read it to know
     * how many flags to add.
     */
    private var awardScore: Int = 0//奖励分数
    private var scorePopup: FlagAwardPopup? = null//抢答奖励动画

    private val typeStart = "1"//开始抢答类型
    private val typeStop = "0"//结束抢答类型
    private val soundKeyResponder = "responder"//抢到音效
    private val soundKeyAward = "award"//奖励音效

    /**
     * Mirrors ResponderView's step through onStep, is sent as num when a round starts, and caps
     * the winner count shown in the title.
     */
    private var studentCount = 1//默认抢答1人数
    /**
     * Kept in the same order as ResponderView's item views, so applyAwardScores and
     * awardSingleStudent can index both lists with one position.
     */
    private val students = arrayListOf<StudentInfoEntity>()//收到的抢答学生列表
    /**
     * Holds the student index for a single award and is set to -1 when everyone is awarded.
     */
    private var selectedPosition = -1//选中的学生item

    private val btn_add by lazy { findViewById<View>(R.id.btn_add) }
    private val btn_award by lazy { findViewById<View>(R.id.btn_award) }
    private val btn_clear by lazy { findViewById<View>(R.id.btn_clear) }
    private val btn_start by lazy { findViewById<View>(R.id.btn_start) }
    private val btn_stop by lazy { findViewById<View>(R.id.btn_stop) }
    private val btn_sub by lazy { findViewById<View>(R.id.btn_sub) }
    private val iv_close by lazy { findViewById<View>(R.id.iv_close) }
    private val ll_clear by lazy { findViewById<View>(R.id.ll_clear) }
    private val responderView by lazy { findViewById<ResponderView>(R.id.responderView) }
    private val rl_bottom_num by lazy { findViewById<View>(R.id.rl_bottom_num) }
    private val tv_num by lazy { findViewById<TextView>(R.id.tv_num) }
    private val tv_title by lazy { findViewById<TextView>(R.id.tv_title) }

    override fun getDefaultLayoutId(): Int {
        return R.layout.activity_responder
    }

    override fun onDestroy() {
        super.onDestroy()

        soundPlayer?.run {
            release()
            soundPlayer = null
        }
        // Cancelling here keeps onFinish from calling stopRace, and so from sending a stop
        // request, after the screen is gone.
        countDownTimer?.run {
            cancel()
            countDownTimer = null
        }
        hideAnimator?.run {
            if (isStarted) {
                cancel()
            }
            hideAnimator = null
        }
        showAnimator?.run {
            if (isStarted) {
                cancel()
            }
            showAnimator = null
        }

        // Detaching the listeners stops later view callbacks from reaching this activity.
        responderView.setOnChanged(null)
        responderView.setOnAwardClickListener(null)

        students.clear()

        // Sent only when ScreenCaptureManager is not capturing; its reply, tagged 2015, has no
        // branch in onSuccess2.
        requestResetParallel()
    }

    /**
     * 初始化SoundPlayer
     */
    override fun setupData() {
        super.setupData()
        // Both sounds are loaded under the keys soundKeyResponder and soundKeyAward, which are
        // later passed to playOnce.
        val soundPlayer = SoundPlayer(2)
        soundPlayer.load(this, soundKeyResponder, R.raw.responder)
        soundPlayer.load(this, soundKeyAward, R.raw.selector)
        this.soundPlayer = soundPlayer
    }

    override fun initViews() {
        super.initViews()
        responderView.visibility = View.VISIBLE
    }

    override fun initListeners() {
        super.initListeners()
        iv_close.setOnClickListener(this)
        btn_sub.setOnClickListener(this)
        btn_add.setOnClickListener(this)
        btn_start.setOnClickListener(this)
        btn_stop.setOnClickListener(this)
        btn_clear.setOnClickListener(this)
        btn_award.setOnClickListener(this)
        responderView.setOnChanged(object : ResponderView.ChangeListener {
            // Each step changes the label and studentCount; updateNumButtons then enables or
            // disables the +/- buttons at the 1 and 8 limits.
            override fun onStep(stepCount: Int) {
                tv_num.text = stepCount.toString()
                updateNumButtons(stepCount)
            }

            // Handled the same way as the stop button, so the round ends through the one stopRace
            // path.
            override fun onComplete() {
                stopRace()
            }
        })
        responderView.setOnAwardClickListener(object : OnPositionChangeListener {
            override fun onPositionChanged(popUp: FlagRatingPopup, position: Int, score: Int) {
                // Position and score are stored before the request, because awardSingleStudent
                // runs on the 2018 reply and reads both. The score is sent as the flag value.
                selectedPosition = position
                awardScore = score
                val studentInfo = students[position]
                val uid = studentInfo.uid.toString()
                postAwardFlag(uid, score, 2018)
                ZhugeTracker.trackRewardEvent("抢答", false)
            }

        })
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.iv_close -> //关闭抢答页面
                finish()
            R.id.btn_sub -> //减少抢答人数
                responderView.retreatStep()
            R.id.btn_add -> //增加抢答人数
                responderView.advanceStep()
            R.id.btn_start ->//开始抢答动画
            {
                // Pressing start only sends the request; the visible round begins in startRace
                // when the 2013 reply arrives.
                MobclickAgent.onEvent(activity, "wis_2_08")
                requestRace(typeStart)
            }
            R.id.btn_stop -> //停止抢答，网络请求
                stopRace()
            R.id.btn_clear -> //重试，复原默认状态
                resetRace()
            R.id.btn_award -> //全部奖励,网络请求
            {
                ZhugeTracker.trackRewardEvent("抢答", true)
                MobclickAgent.onEvent(activity, "wis_2_15")
                showAwardDialog()
            }
        }
    }

    override fun initImmersionBar() {
        super.initImmersionBar()
        immersionBar?.fitsSystemWindows(false)?.init()
    }

    override fun handleIntent(intent: Intent) {
        super.handleIntent(intent)
        classId = intent.getStringExtra("classId")
        classBag = intent.getStringExtra("classBag")
    }

    /**
     * 网络请求成功
     */
    override fun onSuccess2(result: String, requestId: Int) {
        // Replies that arrive while the activity is finishing are dropped before they touch any
        // views.
        if (activity.isFinishing) return
        when (requestId) {
            2013 -> {//开始，停止抢答
                val studentInfos = JsonHelper.fromJsonList(result, StudentInfoEntity::class.java)
                // The list is parsed on both paths but is used only when stopping; a start reply
                // just begins the countdown and the animations.
                if (isRaceStarted) {//点击 "开始抢答" 按钮
                    ScreenCaptureManager.stopCapture(true)
                    startRace()

                    ZhugeTracker.trackEventWithType("【发起抢答】-状态-抢答互动", true)

                } else {//点击 ”停止抢答“ 按钮 或定时器结束后自动停止
                    // If the stop reply is null or empty, btn_award keeps the state that stopRace
                    // gave it.
                    if (studentInfos == null || studentInfos.size < 1) {
                        return
                    }
                    // The stop reply is the full list, as a poll's is, so only the students not yet
                    // held are added.
                    if (students.size < studentInfos.size) {
                        addStudents(studentInfos.subList(students.size, studentInfos.size))
                    }
                    // Checked again here because the stop reply may bring the first winners after
                    // stopRace had disabled the button.
                    btn_award.isEnabled = students.size > 0
                }
            }
            2014 -> {//轮询请求抢答结果
                val studentInfos = JsonHelper.fromJsonList(result, StudentInfoEntity::class.java)
                // Poll replies that land after a stop or a reset are ignored.
                if (!isRaceStarted) return
                if (studentInfos == null || studentInfos.size < 1)
                    return //未抢到跳过
                // Example: students holds 2 and the reply lists 4, so subList(2, 4) adds only the
                // last two.
                if (students.size < studentInfos.size) {
                    addStudents(studentInfos.subList(students.size, studentInfos.size))
                }
            }
            2018 -> //单人奖励
                awardSingleStudent()
            2019//全部奖励
            -> try {
                val json = JSONObject(result)
                when (json.optInt("msg")) {
                    0 -> {
                        ToastUtils.showTipByType(awardScore)//加星提示
                        applyAwardScores()//奖励加星
                    }
                    1 -> {
                        applyAwardScores()//奖励加星
                        val title = activity.resources.getString(R.string.wis_award_title_succ)
                        val message = activity.resources.getString(R.string.wis_award_all_limit)
                        showAwardResult(title, message)
                    }
                    2 -> {
                        val title = activity.resources.getString(R.string.wis_award_title_failed)
                        val message = activity.resources.getString(R.string.wis_award_all_failed)
                        showAwardResult(title, message)
                    }
                    else -> {
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

            else -> {
            }
        }
    }

    /**
     * 网络请求失败
     */
    override fun onFailure2(statusCode: Int, msg: String, requestId: Int) {
        when (requestId) {
            2013//开始，停止抢答
            -> {
                // A failed start leaves the round not started; because startRace runs only on
                // success, the screen has not changed.
                if (isRaceStarted) isRaceStarted = false
                ToastUtils.showToast(msg)
            }
            2018, 2019//单人奖励，全部奖励
            -> ToastUtils.showToast(msg)

        }
    }

    /**
     * 拼接“uid1,uid2,uid3”
     */
    private fun buildUids(): String {
        // An empty list gives an empty string, which postAwardFlag turns into "[]".
        if (students.size - 1 == -1) {
            return ""
        }
        val str = StringBuilder()
        students.indices.forEach { i ->
            str.append(students[i].uid)
            if (i != students.size - 1) {
                str.append(",")
            }
        }
        return str.toString()
    }

    /**
     * 请求抢答
     */
    private fun requestRace(type: String) {
        // Must be set before the request, because the 2013 reply branches on it.
        isRaceStarted = typeStart == type
        val params = HashMap<String, String?>()
        params["classid"] = classId
        params["classbag"] = classBag
        params["type"] = type
        params["num"] = studentCount.toString()
        requestJson(
                "https://mapi.school.example/wise/index/race",
                params,
                tag,
                2013,
                this,
                isRaceStarted
        )
    }

    /**
     * 开始 请求抢答结果
     */
    private fun requestRaceResult() {
        val params = HashMap<String, String?>()
        params["classid"] = classId
        params["classbag"] = classBag
        requestJson(
                "https://mapi.school.example/wise/index/getraceres",
                params,
                tag,
                2014,
                this,
                false
        )
    }

    private fun resetTitleViews() {
        // Puts the title and the stop and clear controls back to their state before a round.
        tv_title.text = "抢答"
        ll_clear.visibility = View.GONE
        btn_stop.visibility = View.GONE
    }

    /**
     * 重置并行作业状态
     */
    private fun requestResetParallel() {
        if (ScreenCaptureManager.capturing) return
        val params = HashMap<String, String?>()
        params["classid"] = classId
        requestJson(
                "https://mapi.school.example/wise/index/resetparallelwork",
                params,
                tag,
                2015,
                this,
                false
        )
    }

    /**
     * 给学生发送flag
     */
    private fun postAwardFlag(uids: String, flag: Int, requestCode: Int) {
        val params = HashMap<String, String?>()
        // Example: uids "5,9" become "[5,9]"; a single award passes one uid and becomes "[5]".
        params["stuids"] = String.format("[%s]", uids)
        params["classbag"] = classBag
        params["classid"] = classId
        params["typeid"] = "3"
        params["typename"] = "抢答奖励"
        params["flag"] = flag.toString()
        requestJson(
                "https://mapi.school.example/wise/index/ajflag",
                params,
                tag,
                requestCode,
                this,
                true
        )
    }

    /**
     * 发起抢答
     */
    private fun startRace() {
        btn_stop.visibility = View.VISIBLE
        // With studentCount 3 this shows 已抢0/3人; addStudents updates it as students arrive.
        tv_title.text = "已抢" + "0/" + studentCount + "人"
        hideBottomNumAnimate()
        responderView.playQueryAnimations()
        startCountdown()
    }

    /**
     * 停止抢答
     */
    private fun stopRace() {
        // This path is shared by the stop button, ResponderView's onComplete and the timer's
        // onFinish.
        btn_stop.visibility = View.INVISIBLE
        ll_clear.visibility = View.VISIBLE
        responderView.showRemaining()
        // The timer is cancelled before the stop request, so no further polls are sent for this
        // round.
        countDownTimer?.cancel()
        requestRace(typeStop)
        // Reflects only the students held at this moment; the stop reply can enable the button
        // later.
        btn_award.isEnabled = students.size > 0
    }

    /**
     * 重试,状态归零
     */
    private fun resetRace() {
        // Resets the screen locally only and sends no request. Clearing ll_clear also makes
        // addStudents ignore late lists.
        students.clear()
        resetTitleViews()
        showBottomNumAnimate()
        responderView.resetItems()
    }

    /**
     * 奖励弹窗
     */
    private fun showAwardDialog() {
        // Built once and kept; showAwardResult later reuses this same dialog to show the
        // group-award outcome.
        if (awardDialog == null) {
            awardDialog = FlagsAwardDialog(activity, object : FlagsAwardDialog.FlagsAwardListener {
                override fun onAwardSelected(score: Int) {
                    MobclickAgent.onEvent(activity, "wis_2_16")
                    postAwardFlag(buildUids(), score, 2019)
                    awardScore = score
                    // -1 marks a group award; the 2019 handler uses awardScore for every student
                    // rather than a single position.
                    selectedPosition = -1
                }
            })
        }
        awardDialog?.run {
            showAwardFlags()
            show()
        }
    }

    /**
     * 奖励弹窗结果dialog
     */
    private fun showAwardResult(title: String, msg: String) {
        // Does nothing if the dialog was never built, which can only happen if showAwardDialog
        // never ran.
        awardDialog?.run {
            showMessage(title, msg)
            show()
        }
    }

    /**
     * 添加抢到同学姓名
     */
    private fun addStudents(beans: MutableList<StudentInfoEntity>) {
        // A list that arrives once the round was reset (neither running nor stopped) is ignored.
        if (!isRaceStarted && ll_clear.visibility != View.VISIBLE) return
        students.addAll(beans)
        // Example: with studentCount 3 and 5 students held, the title reads 已抢3/3人, because the
        // count is capped at studentCount.
        val winnerCount = if (students.size > studentCount) {
            studentCount
        } else {
            students.size
        }
        tv_title.text = "已抢$winnerCount/$studentCount" + "人"

        soundPlayer?.playOnce(soundKeyResponder)//播放抢答音效
        // Only the newly received entries are passed on, so the view adds them after the ones it
        // already shows.
        responderView.setStudentList(beans)
    }

    /**
     * 增加抢答人数 按钮可点击/不可点击
     */
    private fun updateNumButtons(count: Int) {
        // Keeps the count within 1 to 8: at 1 only minus is disabled, at 8 only plus is disabled,
        // and in between both are enabled.
        studentCount = count
        when {
            studentCount == 1 -> {
                btn_sub.isEnabled = false
            }
            studentCount == 8 -> {
                btn_add.isEnabled = false
            }
            else -> {
                btn_sub.isEnabled = true
                btn_add.isEnabled = true
            }
        }
    }

    /**
     * 发起抢答时, 隐藏抢答人数布局动画
     */
    private fun hideBottomNumAnimate() {
        // Disabled when a round starts; only the end of the show animation enables it again.
        rl_bottom_num.isEnabled = false
        if (hideAnimator == null) {
            hideAnimator = ValueAnimator.ofFloat(1f, 0f)
            hideAnimator?.run {
                duration = 300
                interpolator = LinearInterpolator()
            }
        }
        hideAnimator?.run {
            addUpdateListener {
                // Fades alpha from 1 to 0 over 300 ms, and the end listener then makes the layout
                // INVISIBLE.
                rl_bottom_num.alpha = (it!!.animatedValue as Float)
            }
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    super.onAnimationEnd(animation)
                    rl_bottom_num.visibility = View.INVISIBLE
                    hideAnimator?.removeAllListeners()
                    hideAnimator?.removeAllUpdateListeners()
                }
            })
            start()
        }
    }

    /**
     * 重试时, 复原抢答人数布局动画
     */
    private fun showBottomNumAnimate() {
        // Made visible before the fade from 0 to 1, so the layout can be seen while it animates
        // in.
        rl_bottom_num.visibility = View.VISIBLE
        if (showAnimator == null) {
            showAnimator = ValueAnimator.ofFloat(0f, 1f)
            showAnimator?.run {
                duration = 300
                interpolator = LinearInterpolator()
            }
        }

        showAnimator?.run {
            addUpdateListener {
                rl_bottom_num.alpha = (it.animatedValue as Float)
            }
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    super.onAnimationEnd(animation)
                    rl_bottom_num.isEnabled = true
                    showAnimator?.removeAllListeners()
                    showAnimator?.removeAllUpdateListeners()
                }
            })
            start()
        }
    }

    /**
     * 抢答倒计时，轮询
     */
    private fun startCountdown() {
        if (countDownTimer == null) {
            // Counts down 25 s, ticking about every 3 s; each tick polls the results and onFinish
            // stops the round.
            countDownTimer = object : CountDownTimer(25000, 3000L) {
                override fun onFinish() {
                    stopRace()
                }

                override fun onTick(millisUntilFinished: Long) {
                    requestRaceResult()
                }
            }
        }
        // Calling start on the reused timer runs the full 25 s again for each new round.
        countDownTimer?.start()
    }

    /**
     * 全部奖励：给所有抢到的学生加flag
     */
    private fun applyAwardScores() {
        // Example: awarded 2, awardScore 3 and maxaward 4 give 4, because the total is capped at
        // maxaward.
        students.indices.forEach {
            val student = students[it]//拿到被奖励者数据
            var awarded = student.awarded + awardScore
            if (awarded > student.maxaward) {
                awarded = student.maxaward
            }
            student.awarded = awarded
            // Relies on item view i showing students[i].
            val item: ResponderItemView = responderView.getItemViews()[it]//拿到被奖励者视图
            item.setFlag(student.awarded)//加flag
        }
    }

    /**
     * 单人奖励flag动画
     */
    private fun awardSingleStudent() {
        if (scorePopup == null) {
            scorePopup = FlagAwardPopup(activity)
            scorePopup?.setListener(object : FlagAwardPopup.OnAwardEndListener {
                override fun onEnd() {
                    soundPlayer?.playOnce(soundKeyAward)
                }
            })
        }
        // Uses the position stored by the award listener before the 2018 request was sent.
        val student = students[selectedPosition]//拿到被奖励者数据
        val item: ResponderItemView = responderView.getItemViews()[selectedPosition]//拿到被奖励者视图

        val target: View = item.findViewById(R.id.ll_name)
        scorePopup?.setAwardLevel(awardScore)
        // The popup shows the award level over the student's name; its end listener plays the
        // award sound.
        scorePopup?.showOnView(target)

        // Capped like applyAwardScores, so repeated awards never take awarded past maxaward.
        var awarded = student.awarded + awardScore
        if (awarded > student.maxaward) {
            awarded = student.maxaward
        }
        student.awarded = awarded
        item.setFlag(student.awarded)//添加flag
    }
}
