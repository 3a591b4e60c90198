package com.lanvifen.wisdom.teacher.view.selectstudent

import android.content.Context
import android.support.annotation.FloatRange
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout

/**
 * A view that takes an image and shows the image and a blurred version of the image overlapped.
 *
 * @param V The class of the view to be used to display the image.
 * @param P The class of the pointer specifying the image. This can be a filepath, a res id, etc.
 */
abstract class BlurView<V : View, P : Any>(context: Context, attrs: AttributeSet? = null
                                           , defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr) {

    private var blurredView: V? = null
    private var imageView: V? = null

    private var imagePath: P? = null
    private var imageAlpha: Float = 0f
    private var appliedBlurRadius: Int = 0

    val blurRadius = 10

    /**
     * Whether the sharp image starts fully transparent, leaving only the blurred one visible.
     */
    val isImageHidden: Boolean
        get() = true


    /**
     * This runs before the subclass's own property initializers, so createView overrides must not
     * rely on subclass fields.
     */
    init {
        setupViews()
    }

    private fun setupViews() {
        blurredView = createView(context)
        imageView = createView(context)

        // FrameLayout draws children in the order they are added, so the sharp image sits above
        // the blurred one. Its alpha decides how much blur shows through.
        addView(blurredView)
        addView(imageView)

        // isImageHidden is always true, so the sharp image starts at alpha 0 and only the blurred
        // copy is visible.
        imageAlpha = (if (isImageHidden) 0 else 1).toFloat()
        imageView!!.alpha = imageAlpha
        // The radius is fixed here, and every later setImagePath call uses this value.
        appliedBlurRadius = blurRadius
    }

    /**
     * Creates the views to show the image
     *
     * @param context [Context] of the parent class
     * @return The newly created view
     */
    protected abstract fun createView(context: Context): V

    /**
     * Loads the blurred version of the image
     *
     * @param context Context of the containing class
     * @param view    View to receive the image
     * @param image   Object representing the image
     * @param radius  Radius to be applied to the blur effect
     */
    abstract fun loadBlurredImage(context: Context, view: V?, image: P, radius: Int)

    /**
     * Loads the normal image
     *
     * @param context Context of the containing class
     * @param view    View to receive the image
     * @param image   Object representing the image
     */
    abstract fun loadImage(context: Context, view: V?, image: P)


    /**
     * @param alpha If the alpha = 1.0f, only the image will be shown. OR
     * if the alpha = 0.0f, only the blurred image will be shown
     */
    fun setImageAlpha(@FloatRange(from = 0.0, to = 1.0) alpha: Float) {
        // Skips touching the view when the alpha has not changed.
        if (alpha != imageAlpha) {
            imageAlpha = alpha
            imageView!!.alpha = alpha
        }
    }

    /**
     * The same path feeds both views. The blurred copy is requested first.
     */
    fun setImagePath(imagePath: P) {
        this.imagePath = imagePath
        loadBlurredImage(context, blurredView, imagePath, appliedBlurRadius)
        loadImage(context, imageView, imagePath)
    }
}
