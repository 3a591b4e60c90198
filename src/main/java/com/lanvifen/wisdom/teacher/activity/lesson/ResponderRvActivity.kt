/*
 * Runs a classroom quick-answer race in which the teacher sets how many answer slots (cards) to
 * show, starts the race and sees responding students fill the cards. Start and stop share request
 * code 2013, and isStartMode, set in requestRace, decides in onSuccess2 whether a 2013 reply means
 * the race began or the race ended with a final responder list. Once the race starts, a
 * CountDownTimer polls for results with code 2014 and addCachedStudents copies each reply into
 * empty cards. The race stops when the last card fills, the timer ends or the stop button is
 * pressed. Trophies go to one card through the rating popup (code 2018) or to every responder
 * through the dialog (code 2019), and each success raises the shown awarded counts.
 */
package com.lanvifen.wisdom.teacher.activity.lesson

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Intent
import android.os.CountDownTimer
import android.os.Handler
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.RatingBar
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.lanvifen.dataparser.json.JsonHelper
import com.lanvifen.wisdom.teacher.R
import com.lanvifen.wisdom.teacher.activity.base.NetWorkAct
import com.lanvifen.wisdom.teacher.adapter.ResponderAdapter
import com.lanvifen.wisdom.teacher.analytics.ZhugeTracker
import com.lanvifen.wisdom.teacher.entity.StudentInfoEntity
import com.lanvifen.wisdom.teacher.listener.OnRatingChangedListener
import com.lanvifen.wisdom.teacher.manager.ExGridLayoutManager
import com.lanvifen.wisdom.teacher.manager.ScreenCaptureManager
import com.lanvifen.wisdom.teacher.utils.SoundPlayer
import com.lanvifen.wisdom.teacher.utils.ToastUtils
import com.lanvifen.wisdom.teacher.view.dialog.FlagsAwardDialog
import com.lanvifen.wisdom.teacher.view.popup.FlagAwardPopup
import com.lanvifen.wisdom.teacher.view.popup.FlagRatingPopup
import com.umeng.analytics.MobclickAgent
import org.json.JSONObject
import kotlin.math.min

/**
 * Implements ResultListener so that every requestJson call made here, with `this` as listener,
 * reports back through onSuccess2 or onFailure2 with its request code.
 */
class ResponderRvActivity : NetWorkAct(), View.OnClickListener, NetWorkAct.ResultListener {
    private var adapter: ResponderAdapter? = null

    private var soundPlayer: SoundPlayer? = null
    /**
     * Created once by startCountDown and restarted for each race, so it is cancelled in stopRace
     * and in onDestroy.
     */
    private var countDownTimer: CountDownTimer? = null

    /**
     * Each animator is built once and reused; its listeners are attached for each run and removed
     * when that run ends.
     */
    private var hideAnimator: ValueAnimator? = null
    private var showAnimator: ValueAnimator? = null

    // requestCode: 2013>开始、2014>查询、2015>重置
    private var isStartMode = false //当前是否是开始模式
    /**
     * requestRace sends one of these as "type" and sets isStartMode only when typeStart is sent.
     */
    private val typeStart = "1"
    private val typeStop = "0"
    /**
     * Read from the intent extras in handleIntent and sent with every request; a missing extra
     * leaves it null.
     */
    private var classId: String? = null
    private var classBag: String? = null
    /**
     * Keys under which setupData loads the two sounds into soundPlayer.
     */
    private val responderKey = "responder"
    private val awardKey = "award"

    private var ratingPopup: FlagRatingPopup? = null
    private var awardPopup: FlagAwardPopup? = null
    private val handler = Handler()

    /**
     * cardList backs the adapter, one entry per answer slot, and empty entries are filled in index
     * order. cacheList holds the student list from the latest reply and is what joinUids reads for
     * the award-all request.
     */
    private val cardList = ArrayList<StudentInfoEntity>()
    private val cacheList = ArrayList<StudentInfoEntity>()
    /**
     * Kept equal to cardList.size by updateNumber; it is sent as "num" when a race starts and
     * shown in the title.
     */
    private var studentCount = 1 //需要抢答的人数
    /**
     * Card index that a single award applies to; awardSelectedCard indexes cardList with it when
     * the 2018 reply arrives.
     */
    private var selectedPosition = -1

    private var awardDialog: FlagsAwardDialog? = null //领取奖杯弹窗
    /**
     * Trophy count picked in the last popup or dialog, added to awarded counts when the award
     * request succeeds.
     */
    private var awardStep = 0 // 当前奖杯个数

    private val mContext get() = activity
    /**
     * Each view is looked up on first access and cached from then on, so the first access has to
     * come after the layout is inflated.
     */
    private val btn_add by lazy { findViewById<View>(R.id.btn_add) }
    private val btn_award by lazy { findViewById<View>(R.id.btn_award) }
    private val btn_clear by lazy { findViewById<View>(R.id.btn_clear) }
    private val btn_start by lazy { findViewById<View>(R.id.btn_start) }
    private val btn_stop by lazy { findViewById<View>(R.id.btn_stop) }
    private val btn_sub by lazy { findViewById<View>(R.id.btn_sub) }
    private val iv_close by lazy { findViewById<View>(R.id.iv_close) }
    private val ll_clear by lazy { findViewById<View>(R.id.ll_clear) }
    private val recyclerView by lazy { findViewById<RecyclerView>(R.id.recyclerView) }
    private val rl_bottom_num by lazy { findViewById<View>(R.id.rl_bottom_num) }
    private val tv_num by lazy { findViewById<TextView>(R.id.tv_num) }
    private val tv_title by lazy { findViewById<TextView>(R.id.tv_title) }

    override fun getDefaultLayoutId(): Int {
        return R.layout.activity_responder_rv
    }

    override fun initViews() {
        super.initViews()
        recyclerView.visibility = View.VISIBLE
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
        // Only the tv_award child of a card reacts, opening the rating popup for that card
        // position.
        recyclerView.addOnItemTouchListener(object : OnItemChildClickListener() {
            override fun onSimpleItemChildClick(baseQuickAdapter: BaseQuickAdapter<*, *>?, view: View, position: Int) {
                when (view.id) {
                    R.id.tv_award -> {
                        showRatingPopup(view, position)
                    }
                }
            }
        })
    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.iv_close -> finish()
            R.id.btn_start -> {
                MobclickAgent.onEvent(mContext, "wis_2_08")
                requestRace(typeStart)
            }
            R.id.btn_stop -> stopRace() //强制停止抢答
            R.id.btn_sub -> {
                // updateNumber disables btn_sub at one card, so this never empties cardList, which
                // other code reads at index 0 and at its last index.
                cardList.removeAt(cardList.size - 1)
                adapter!!.notifyDataSetChanged()
                updateNumber(cardList.size)
            }
            R.id.btn_add -> {
                cardList.add(StudentInfoEntity())
                adapter!!.notifyDataSetChanged()
                updateNumber(cardList.size)
            }
            R.id.btn_award -> {
                ZhugeTracker.trackRewardEvent("抢答", true)
                MobclickAgent.onEvent(mContext, "wis_2_15")
                showAwardDialog()
            }
            R.id.btn_clear -> resetRace()
        }
    }

    /**
     * Cancelling the timer stops further polls after the screen is gone. Animators are cancelled
     * only if started, and resetParallelWork sends its reset unless screen capture is running.
     */
    override fun onDestroy() {
        super.onDestroy()
        soundPlayer?.release()
        countDownTimer?.cancel()
        hideAnimator?.run { if (isStarted) cancel() }
        showAnimator?.run { if (isStarted) cancel() }
        resetParallelWork() //重置多设备响应
    }

    override fun setupData() {
        super.setupData()
        // Two sounds are loaded and played later by key: the responder sound when a reply arrives,
        // the award sound when the award popup ends.
        soundPlayer = SoundPlayer(2).apply {
            load(this@ResponderRvActivity, responderKey, R.raw.responder)
            load(this@ResponderRvActivity, awardKey, R.raw.selector)
        }

        cardList.add(StudentInfoEntity())
        // The grid has 48 spans. With fewer than four cards each card takes 48/size spans (1 card
        // gets 48, 2 get 24, 3 get 16), so they share one row. From four cards on each takes 12,
        // so 8 cards make two rows of four.
        val gridLayoutManager = ExGridLayoutManager(this, 48)
        recyclerView.layoutManager = gridLayoutManager
        adapter = ResponderAdapter(R.layout.item_responder, cardList)
        recyclerView.adapter = adapter
        adapter!!.bindToRecyclerView(recyclerView)
        adapter!!.openLoadAnimation()
        adapter!!.setNotDoAnimationCount(1)
        adapter!!.setSpanSizeLookup { _, _ ->
            return@setSpanSizeLookup if (cardList.size >= 4) 12 else 48 / cardList.size
        }
    }

    override fun initImmersionBar() {
        super.initImmersionBar()
        immersionBar?.fitsSystemWindows(false)!!.init()
    }

    override fun handleIntent(intent: Intent) {
        super.handleIntent(intent)
        classId = intent.getStringExtra("classId")
        classBag = intent.getStringExtra("classBag")
    }


    /**
     * Replies arriving after the activity starts finishing are ignored. The body is parsed as a
     * student list whatever the request code.
     */
    override fun onSuccess2(result: String, requestCode: Int) {
        if (mContext.isFinishing) {
            return
        }
        val list = JsonHelper.fromJsonList(result, StudentInfoEntity::class.java)
        when (requestCode) {
            // A 2013 reply in start mode means the race began, so screen capture is stopped and
            // startRace begins the countdown and polling. Otherwise the reply follows a stop
            // request and carries the final list of responders.
            2013 -> if (isStartMode) {
                ScreenCaptureManager.stopCapture(true)
                startRace()
                ZhugeTracker.trackEventWithType("【发起抢答】-状态-抢答互动", true)
            } else {
                if (list == null || list.size < 1) {
                    return
                }
                // The race has stopped; the reply is the full list of responders, as a poll's is.
                cacheList.clear()
                addCachedStudents(list)
                soundPlayer?.playOnce(responderKey)
                adapter!!.notifyDataSetChanged()
                // Cards fill from index 0, so a filled first card means at least one responder can
                // be awarded.
                btn_award.isEnabled = !cardList[0].isEmpty
            }
            2014 -> {
                // Poll replies that come back after the race has stopped are dropped.
                if (!isStartMode) {
                    return
                }
                if (list == null || list.size < 1) {
                    return
                }
                cacheList.clear()
                if (list.size < 1) {
                    return
                }
                // Checked before the fill to catch a grid already full from an earlier reply, and
                // after it to stop as soon as this reply fills the last card. For example, with 3
                // cards a reply of 3 students fills card 2 and the second check stops the race.
                stopIfLastFilled()
                addCachedStudents(list)
                soundPlayer?.playOnce(responderKey)
                adapter!!.notifyDataSetChanged()
                stopIfLastFilled()
            }
            // 2018 is the single-card award sent from the rating popup.
            2018 -> awardSelectedCard()
            //提交奖杯
            2019 -> try {
                // msg 0 shows a tip and adds awardStep to every filled card. msg 1 does the same
                // update and then shows the limit message. msg 2 only shows the failure message. A
                // body that is not a JSON object is caught and printed.
                val msg = JSONObject(result).optInt("msg")
                if (msg == 0) { //多杯成功
                    ToastUtils.showTipByType(awardStep)
                    refreshAwarded()
                } else if (msg == 1) { //达到上限
                    refreshAwarded()
                    val title = mContext.resources.getString(R.string.wis_award_title_succ)
                    val content = mContext.resources.getString(R.string.wis_award_all_limit)
                    showAwardResult(title, content)
                } else if (msg == 2) { //所有杯子都已达到上限
                    val title = mContext.resources.getString(R.string.wis_award_title_failed)
                    val content = mContext.resources.getString(R.string.wis_award_all_failed)
                    showAwardResult(title, content)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    override fun onFailure2(code: Int, result: String, requestCode: Int) {
        when (requestCode) {
            //抢答请求失败
            2013 -> {
                // A failed start clears start mode, so any later 2013 reply is read as a stop
                // reply.
                if (isStartMode) {
                    //标记未抢答
                    isStartMode = false
                }
                ToastUtils.showToast(result)
            }
            2018, 2019 -> {
                ToastUtils.showToast(result)
            }
        }
    }

    /**
     * Example: going from 2 cards down to 1 disables btn_sub, and going from 7 up to 8 disables
     * btn_add. Any count in between re-enables both, which keeps the count within 1 to 8.
     */
    private fun updateNumber(count: Int) {
        studentCount = count
        if (count == 1) {
            btn_sub.isEnabled = false
        } else if (count == 8) {
            btn_add.isEnabled = false
        } else {
            btn_sub.isEnabled = true
            btn_add.isEnabled = true
        }
        tv_num.text = "$studentCount"
    }


    /**
     * 发起/停止抢答
     */
    private fun requestRace(type: String) {
        // Set before the request goes out, so onSuccess2 reads the 2013 reply according to the
        // last type sent.
        isStartMode = typeStart == type
        val map = HashMap<String?, String?>()
        map["classid"] = classId
        map["classbag"] = classBag
        map["type"] = type
        map["num"] = "$studentCount"
        requestJson("https://mapi.edu.example/wise/index/race", map, tag, 2013, this, isStartMode)
    }

    private fun requestRaceResult() {
        val map = HashMap<String?, String?>()
        map["classid"] = classId
        map["classbagid"] = classBag
        requestJson("https://mapi.edu.example/wise/index/getraceres", map, tag, 2014, this, false)
    }


    /**
     * 重置平行作业
     */
    private fun resetParallelWork() {
        // Skips the reset while ScreenCaptureManager.capturing is true.
        if (ScreenCaptureManager.capturing) {
            return
        }
        val map = HashMap<String?, String?>()
        map["classid"] = classId
        requestJson("https://mapi.edu.example/wise/index/resetparallelwork", map, tag, 2015, this, false)
    }


    /**
     * Joins the uids of the latest reply with commas, so uids 5, 7 and 9 give "5,7,9". An empty
     * cacheList gives "". The list may hold more students than there are cards.
     */
    private fun joinUids(): String {
        val size = cacheList.size - 1
        if (size == -1) {
            return ""
        }
        val sb = StringBuilder()
        var i = 0
        while (true) {
            sb.append(cacheList[i].uid)
            if (i == size) break
            sb.append(",")
            i++
        }
        return sb.toString()
    }

    private fun showRatingPopup(view: View, position: Int) {
        if (ratingPopup == null) {
            ratingPopup = FlagRatingPopup(mContext)
        }

        // The listener is replaced on every opening so that it captures this card's position.
        ratingPopup!!.setListener(object : OnRatingChangedListener {
            override fun onRatingChanged(ratingBar: RatingBar, step: Int) {
                // Position and step are stored before the request so that awardSelectedCard knows
                // which card and how many trophies when the 2018 reply arrives.
                selectedPosition = position //记录当前选中的item
                awardStep = step
                val uid = cardList[position].uid.toString()
                postAwardFlag(uid, step, 2018)
                handler.postDelayed({ ratingPopup!!.dismiss() }, 100L)
                ZhugeTracker.trackRewardEvent("抢答", false)
            }
        })

        val studentInfo = cardList[position]
        // Remaining trophies, capped at 5 stars: maxaward 10 with 7 awarded gives 3 stars, and
        // with 2 awarded gives 5. At zero a notice is shown instead of the rating bar.
        val canAward = studentInfo.maxaward - studentInfo.awarded
        //最多只能选择5杯
        ratingPopup!!.setStarCount(if (canAward < 5) canAward else 5)

        //当前学生可领取奖杯的状态
        if (canAward == 0) {
            ratingPopup!!.showNotice(null)
        } else {
            ratingPopup!!.showRating()
        }
        ratingPopup!!.showOnView(view)
    }

    /**
     * The dialog is created once, and each opening switches it back to trophy selection.
     */
    private fun showAwardDialog() {
        if (awardDialog == null) {
            awardDialog = FlagsAwardDialog(mContext, object : FlagsAwardDialog.FlagsAwardListener {
                override fun onAwardSelected(step: Int) {
                    MobclickAgent.onEvent(mContext, "wis_2_16")
                    // Award-all targets every uid in cacheList, so selectedPosition is reset to -1
                    // because no single card applies.
                    postAwardFlag(joinUids(), step, 2019)
                    awardStep = step
                    selectedPosition = -1
                }
            })
        }
        awardDialog!!.run {
            showAwardFlags()
            show()
        }
    }

    /**
     * Reuses the award dialog to show an outcome message; this does nothing if the dialog was
     * never created.
     */
    private fun showAwardResult(title: String, content: String) {
        awardDialog?.run {
            showMessage(title, content)
            show()
        }
    }

    private fun postAwardFlag(stuids: String, flags: Int, requestCode: Int) {
        val map = HashMap<String?, String?>()
        // Wraps the ids in brackets, so "5,7,9" is sent as "[5,7,9]". The request code passed in
        // (2018 or 2019) decides how onSuccess2 handles the reply.
        map["stuids"] = String.format("[%s]", stuids)
        map["classbag"] = classBag
        map["classid"] = classId
        map["typeid"] = "3"
        map["typename"] = "抢答奖励"
        map["flag"] = "$flags"
        requestJson("https://mapi.edu.example/wise/index/ajflag", map, tag, requestCode, this, true)
    }

    /**
     * Card i copies cacheList[i] only while card i is empty, so a shown student keeps the slot.
     * Example: 4 cards with 2 filled and a reply of 3 students gives minSize 3, card 2 is filled,
     * and the title reads 3/4.
     */
    private fun addCachedStudents(list: List<StudentInfoEntity>) {
        cacheList.addAll(list)
        val minSize = min(cacheList.size, cardList.size)
        for (i in 0 until minSize) {
            val infoEntity = cardList[i]
            if (infoEntity.isEmpty) {
                val cachedStu = cacheList[i]
                infoEntity.uid = cachedStu.uid
                infoEntity.name = cachedStu.name
                infoEntity.avator = cachedStu.avator
                infoEntity.awarded = cachedStu.awarded
                infoEntity.maxaward = cachedStu.maxaward
            }
        }
        // The shown count never exceeds studentCount: 10 responders for 4 slots shows 4/4.
        val showCount = if (cacheList.size <= studentCount) cacheList.size else studentCount
        tv_title.text = "已抢${showCount}/${studentCount}人"
    }

    private fun awardSelectedCard() {
        if (awardPopup == null) {
            awardPopup = FlagAwardPopup(mContext)
            awardPopup!!.setListener(object : FlagAwardPopup.OnAwardEndListener {
                override fun onEnd() {
                    soundPlayer?.playOnce(awardKey)
                }
            })
        }
        // The award animation plays only when the card's view can be found, but the awarded count
        // is updated either way.
        val anchor = adapter!!.getViewByPosition(selectedPosition, R.id.ll_name)
        if (anchor != null) {
            awardPopup!!.setAwardLevel(awardStep)
            awardPopup!!.showOnView(anchor)
        }
        val info = cardList[selectedPosition]
        val awarded = info.awarded + awardStep
        // Capped at maxaward: 8 awarded plus a step of 3 with a max of 10 stores 10.
        info.awarded = if (awarded <= info.maxaward) awarded else info.maxaward
        adapter!!.notifyItemChanged(selectedPosition)
    }

    /**
     * 刷新当前已领取的杯杯数量
     */
    private fun refreshAwarded() {
        // Applies the award-all result locally by adding awardStep to each filled card, capped at
        // maxaward the same way as a single award.
        val size = cardList.size
        for (i in 0 until size) {
            val infoEntity = cardList[i]
            if (!infoEntity.isEmpty) {
                val max: Int
                val awarded = infoEntity.awarded + awardStep
                max = if (awarded <= infoEntity.maxaward) awarded else infoEntity.maxaward
                infoEntity.awarded = max
            }
        }
        adapter!!.notifyDataSetChanged()
    }

    /**
     * Hides the count bar so the slot count cannot change during a race, then starts polling.
     */
    private fun startRace() {
        btn_stop.visibility = View.VISIBLE
        tv_title.text = "已抢0/${studentCount}人"
        fadeOutBottomBar()
        startCountDown()
    }

    /**
     * Reached from the stop button, the end of the timer and a full grid. It sends the stop
     * request, whose reply fills the cards a final time, and reveals the clear button.
     */
    private fun stopRace(){
        btn_stop.visibility = View.INVISIBLE
        ll_clear.visibility = View.VISIBLE
        countDownTimer?.cancel()
        requestRace(typeStop)
        btn_award.isEnabled = !cardList[0].isEmpty
    }

    /**
     * Empties every card in place, so the chosen slot count stays, and restores the title and
     * count bar.
     */
    private fun resetRace() {
        cacheList.clear()
        resetTitleView()
        fadeInBottomBar()
        for (student in cardList) {
            student.clear()
        }
        adapter!!.notifyDataSetChanged()
    }

    private fun resetTitleView() {
        tv_title.text = "抢答"
        ll_clear.visibility = View.INVISIBLE
        btn_stop.visibility = View.INVISIBLE
    }

    /**
     * cardList末尾填满了时需要结束抢答
     */
    private fun stopIfLastFilled() {
        // cardList is never empty, so the last index is always valid.
        val lastEntity = cardList[cardList.size - 1]
        if (!lastEntity.isEmpty) {
            stopRace()
        }
    }

    /**
     * The bar is disabled at once and made invisible only when the fade ends.
     */
    private fun fadeOutBottomBar() {
        rl_bottom_num.isEnabled = false

        if (hideAnimator == null) {
            hideAnimator = ValueAnimator.ofFloat(1f, 0f).apply {
                duration = 300L
                interpolator = LinearInterpolator()
            }
        }
        hideAnimator!!.run {
            // Returning while a fade runs avoids stacking a second set of listeners. The end
            // listener removes them, so the next run adds fresh ones.
            if (isStarted) {
                return
            }
            addUpdateListener {
                rl_bottom_num.alpha = it.animatedValue as Float
            }
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    super.onAnimationEnd(animation)
                    rl_bottom_num.visibility = View.INVISIBLE
                    animation.removeAllListeners()
                    hideAnimator!!.removeAllUpdateListeners()
                }
            })
            start()
        }
    }

    private fun fadeInBottomBar() {
        // Made visible first so the fade from 0 to 1 can be seen; the bar is enabled again only at
        // the end.
        rl_bottom_num.visibility = View.VISIBLE
        if (showAnimator == null) {
            showAnimator = ValueAnimator.ofFloat(0f, 1f).apply {
                duration = 300L
                interpolator = LinearInterpolator()
            }
        }

        showAnimator!!.run {
            if (isStarted || isRunning) return
            addUpdateListener {
                rl_bottom_num.alpha = it.animatedValue as Float
            }

            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    super.onAnimationEnd(animation)
                    rl_bottom_num.isEnabled = true
                    animation.removeAllListeners()
                    showAnimator!!.removeAllUpdateListeners()
                }
            })
            start()
        }
    }

    private fun startCountDown() {
        if (countDownTimer == null) {
            // Polls for results about every 3 seconds for up to 25 seconds, then onFinish stops
            // the race.
            countDownTimer = object : CountDownTimer(25000L, 3000L) {
                override fun onFinish() {
                    stopRace()
                }

                override fun onTick(millisUntilFinished: Long) {
                    requestRaceResult()
                }
            }
        }
        // start() restarts the same timer from the full 25 seconds for each new race.
        countDownTimer!!.start()
    }
}
