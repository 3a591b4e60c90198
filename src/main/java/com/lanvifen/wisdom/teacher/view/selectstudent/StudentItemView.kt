/*
 * Tile for one student in the selection grid, inflated from a large or small layout with a head
 * image, number badge, name and award count. Callers fill it with setStudentInfo or showLostState,
 * and they scale it in and out with startShowAnimation and startHideAnimation. When the hide run
 * finishes, the tile removes itself from its parent. Clicks on the award area go to the listener
 * together with the tile's position.
 */
package com.lanvifen.wisdom.teacher.view.selectstudent

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.lanvifen.wisdom.teacher.R
import com.lanvifen.wisdom.teacher.entity.StudentInfoEntity
import com.lanvifen.wisdom.teacher.listener.OnViewClickListener
import com.lanvifen.wisdom.teacher.utils.ImageLoader
import com.facebook.drawee.view.SimpleDraweeView

/**
 * large chooses the layout and shifts the badge index by 8; position is also what the click
 * listener receives.
 */
class StudentItemView(context: Context, private val large: Boolean, private var position: Int
                      , private var listener: OnViewClickListener?) : RelativeLayout(context) {

    private var headView: SimpleDraweeView? = null
    private var numberView: ImageView? = null
    private var nameView: TextView? = null
    private var loseLayout: FrameLayout? = null
    private var awardLayout: FrameLayout? = null
    private var flagView: TextView? = null

    private var showAnimator: ValueAnimator? = null
    private var hideAnimator: ValueAnimator? = null

    /**
     * Refilled on every lookup by getNumberResource; ten slots, so only indices 0 to 9 are valid.
     */
    private val numberDrawables = IntArray(10)

    init {
        initViews()
    }

    private fun initViews() {
        if (large) {
            LayoutInflater.from(context).inflate(R.layout.item_select_student_large, this, true)
        } else {
            LayoutInflater.from(context).inflate(R.layout.item_select_student_small, this, true)
        }

        this.headView = findViewById(R.id.iv_head)
        this.numberView = findViewById(R.id.iv_num)
        this.nameView = findViewById(R.id.tv_name)
        this.loseLayout = findViewById(R.id.fl_lose)
        this.awardLayout = findViewById(R.id.fl_award)
        this.flagView = findViewById(R.id.tv_flags)

        updateNumberImage()
        this.setupClickListener()
    }

    private fun updateNumberImage() {
        // Large tiles use slots 8 and 9, e.g. position 1 gives index 9 (select_num_2_large); a
        // small tile at position 3 gets select_num_4. A large position above 1, or a small one
        // above 9, throws ArrayIndexOutOfBoundsException.
        val number = if (large) position + 8 else position
        numberView!!.setImageResource(getNumberResource(number))
    }

    private fun getNumberResource(index: Int): Int {
        numberDrawables[0] = R.drawable.select_num_1
        numberDrawables[1] = R.drawable.select_num_2
        numberDrawables[2] = R.drawable.select_num_3
        numberDrawables[3] = R.drawable.select_num_4
        numberDrawables[4] = R.drawable.select_num_5
        numberDrawables[5] = R.drawable.select_num_6
        numberDrawables[6] = R.drawable.select_num_7
        numberDrawables[7] = R.drawable.select_num_8
        numberDrawables[8] = R.drawable.select_num_1_large
        numberDrawables[9] = R.drawable.select_num_2_large

        return numberDrawables[index]
    }

    private fun setupClickListener() {
        // The lambda reads the position field at click time; with a null listener the click does
        // nothing.
        awardLayout!!.setOnClickListener(View.OnClickListener { view -> listener?.onViewClick(view, position) })
    }

    private fun setScale(scale: Float) {
        scaleX = scale
        scaleY = scale
    }

    /**
     * end() jumps a started animator to its final scale and runs its end listeners. The hide
     * animator's are dropped first: the parent is already removing this item.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        if (showAnimator != null && showAnimator!!.isStarted) {
            showAnimator!!.end()
        }
        if (hideAnimator != null && hideAnimator!!.isStarted) {
            hideAnimator!!.removeAllListeners()
            hideAnimator!!.end()
        }
    }

    fun setFlag(flag: Int) {
        flagView!!.text = flag.toString()
    }

    fun setStudentInfo(entity: StudentInfoEntity) {
        // Uses the measured width, so it is 0 before measurement; a 150 px head asks for a 100x100
        // image.
        val iconWidth = headView!!.measuredWidth * 2 / 3
        ImageLoader.loadImageSized(headView, entity.avator, iconWidth, iconWidth, true)
        nameView!!.text = entity.name
        flagView!!.visibility = View.VISIBLE
        flagView!!.text = entity.awarded.toString()
        awardLayout!!.visibility = View.VISIBLE
    }

    fun startShowAnimation() {
        // The animator is built once and reused, but its listeners are added on each call and
        // cleared at the end of each run, so they don't accumulate.
        if (showAnimator == null) {
            showAnimator = ValueAnimator.ofFloat(0f, 1f)
            showAnimator!!.duration = 300
            showAnimator!!.interpolator = LinearInterpolator()
        }
        // Linear 0 to 1 over 300 ms, so at 150 ms the tile is at scale 0.5.
        showAnimator!!.addUpdateListener { valueAnimator ->
            val scale = valueAnimator.animatedValue as Float
            setScale(scale)
        }

        showAnimator!!.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                super.onAnimationEnd(animation)
                showAnimator!!.removeAllListeners()
                showAnimator!!.removeAllUpdateListeners()
            }
        })

        showAnimator!!.start()
    }

    fun showLostState() {
        nameView!!.text = "空缺"
        numberView!!.visibility = View.INVISIBLE
        loseLayout!!.visibility = View.VISIBLE
        headView!!.visibility = View.INVISIBLE
    }

    fun startHideAnimation() {
        // A hide run already in progress is left alone, so repeated calls neither add listeners
        // nor remove the view twice.
        if (hideAnimator?.isStarted == true) return
        if (showAnimator != null && showAnimator!!.isStarted) {
            // Cancelling also fires the show run's end listener, which drops its update listener
            // so it stops fighting the shrinking scale.
            showAnimator!!.cancel()
        }
        if (hideAnimator == null) {
            hideAnimator = ValueAnimator.ofFloat(1f, 0f)
            hideAnimator!!.duration = 300
            hideAnimator!!.interpolator = LinearInterpolator()
        }

        hideAnimator!!.addUpdateListener { valueAnimator ->
            val scale = valueAnimator.animatedValue as Float
            setScale(scale)
        }

        // At the end the tile removes itself; the cast assumes it still has a ViewGroup parent at
        // that point.
        hideAnimator!!.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                super.onAnimationEnd(animation)
                hideAnimator!!.removeAllListeners()
                hideAnimator!!.removeAllUpdateListeners()

                (parent as ViewGroup).removeView(this@StudentItemView)
            }
        })

        hideAnimator!!.start()
    }
}
