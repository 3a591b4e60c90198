/*
 * A compound row view: it inflates a layout with a title, description, arrow and divider into
 * itself and sets them from the sicTitle, sicDesc, sicArrowVisible and sicDividerVisible XML
 * attributes. Setters change each part later. All setup runs from the constructor through
 * initAttrs, so every setter works as soon as the view exists.
 */
package com.lanvifen.wisdom.teacher.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.support.constraint.ConstraintLayout
import com.lanvifen.wisdom.teacher.R

/**
 * @describe：个人资料-设置item
 */
class SettingItemContainer @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {
    private lateinit var tvTitle: TextView
    private lateinit var tvDesc: TextView
    private lateinit var ivArrow: ImageView
    private lateinit var dividerView: View

    init {
        initAttrs(context, attrs)
    }

    private fun initAttrs(context: Context, attrs: AttributeSet?) {
        // Both booleans default to true when the attribute is absent.
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.SettingItemContainer)
        val title = typedArray.getString(R.styleable.SettingItemContainer_sicTitle)
        val desc = typedArray.getString(R.styleable.SettingItemContainer_sicDesc)
        val arrowVisible =
            typedArray.getBoolean(R.styleable.SettingItemContainer_sicArrowVisible, true)
        val dividerVisible =
            typedArray.getBoolean(R.styleable.SettingItemContainer_sicDividerVisible, true)
        // Recycled before inflating because every value has been copied out, and the TypedArray
        // must not be read after this.
        typedArray.recycle()
        // Passing this as the root attaches the inflated children directly to this layout, so the
        // returned view is this container and the lookups search it.
        val view = LayoutInflater.from(context).inflate(R.layout.layout_setting_item, this)
        tvTitle = view.findViewById(R.id.tv_title)
        tvDesc = view.findViewById(R.id.tv_desc)
        ivArrow = view.findViewById(R.id.iv_arrow)
        dividerView = view.findViewById(R.id.view_divider)
        setTitle(title)
        setDesc(desc)
        setArrowVisible(arrowVisible)
        setDividerVisible(dividerVisible)
        // Made clickable and focusable so the row takes presses and focus even before a click
        // listener is set.
        isClickable = true
        isFocusable = true
    }

    fun setTitle(title: String?) {
        tvTitle.text = title
    }

    fun setDesc(desc: String?) {
        tvDesc.text = desc
    }

    fun setArrowVisible(visible: Boolean) {
        // INVISIBLE rather than GONE, so the hidden arrow still takes its space in the row.
        ivArrow.visibility = if (visible) View.VISIBLE else View.INVISIBLE
    }

    fun setDividerVisible(visible: Boolean) {
        dividerView.visibility = if (visible) View.VISIBLE else View.INVISIBLE
    }

    fun setDescDrawables(
        left: Int,
        top: Int,
        right: Int,
        bottom: Int,
        padding: Int
    ) {
        // The arguments are drawable resource ids, where 0 means no drawable on that side, and
        // padding is the pixel gap between the text and the drawables.
        tvDesc.compoundDrawablePadding = padding
        tvDesc.setCompoundDrawablesWithIntrinsicBounds(left, top, right, bottom)
    }
}
