package com.lanvifen.wisdom.teacher.view.selectstudent

import android.content.Context
import android.net.Uri
import android.util.AttributeSet
import android.view.LayoutInflater
import com.lanvifen.wisdom.teacher.R
import com.lanvifen.wisdom.teacher.utils.ImageLoader
import com.facebook.drawee.view.SimpleDraweeView

class FrescoBlurView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null
                                               , defStyleAttr: Int = 0) : BlurView<SimpleDraweeView, Int>(context, attrs, defStyleAttr) {

    override fun createView(context: Context): SimpleDraweeView {
        return LayoutInflater.from(context).inflate(R.layout.view_blur_fresco, null) as SimpleDraweeView
    }

    override fun loadBlurredImage(context: Context, view: SimpleDraweeView?, image: Int, radius: Int) {
        // The blurred copy is requested at a third of the width, e.g. a 300 px wide view asks for
        // 100x100.
        ImageLoader.loadImageResized(view, "res:///" + image, 3
                , radius, true, width / 3, width / 3)
    }

    override fun loadImage(context: Context, view: SimpleDraweeView?, image: Int) {
        val uri = Uri.parse("res:///$image")

        // Integer division runs before the multiply, so width 300 gives 100 * 2 = 200, and width
        // 301 also gives 200.
        val iconWidth = width / 3 * 2
        ImageLoader.loadImageSized(view, uri.toString(), iconWidth, iconWidth, true)
    }
}
