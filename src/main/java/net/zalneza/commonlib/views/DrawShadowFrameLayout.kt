/*
 * Paints a gradient from translucent black to transparent over the layout's top toolbar_elevation
 * pixels, after its children. setShadowVisible moves the gradient's alpha to 255 or 0, either at
 * once or through a ValueAnimator.
 */
package net.zalneza.commonlib.views

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.widget.FrameLayout
import net.zalneza.commonlib.R

/**
 * A FrameLayout that draws a shadow along its top edge, under the toolbar above it, only while the
 * shadow is shown. It starts hidden.
 */
class DrawShadowFrameLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

    private val shadow = GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, intArrayOf(0x60000000, 0))
    private val shadowHeight = resources.getDimensionPixelSize(R.dimen.toolbar_elevation)
    private var animator: ValueAnimator? = null

    init {
        // A FrameLayout skips its own drawing by default; without this, draw would not run and the
        // shadow would never appear.
        setWillNotDraw(false)
        shadow.alpha = 0
    }

    fun setShadowVisible(shown: Boolean, animate: Boolean) {
        val target = if (shown) 255 else 0
        // Stops an older animation so it cannot overwrite the new target; the new one starts from
        // the current alpha, so reversing midway does not jump.
        animator?.cancel()
        if (animate) {
            animator = ValueAnimator.ofInt(shadow.alpha, target).apply {
                addUpdateListener { setShadowAlpha(it.animatedValue as Int) }
                start()
            }
        } else {
            setShadowAlpha(target)
        }
    }

    private fun setShadowAlpha(alpha: Int) {
        shadow.alpha = alpha
        // Each alpha step redraws the view, so draw picks up the new value.
        invalidate()
    }

    override fun draw(canvas: Canvas) {
        super.draw(canvas)
        if (shadow.alpha > 0) {
            // The bounds are set at each draw, so the shadow follows the current width after a
            // resize.
            shadow.setBounds(0, 0, width, shadowHeight)
            shadow.draw(canvas)
        }
    }
}
