/*
 * Clears a triangle from its top edge so the visible top slopes from `cutHeight` at the left down
 * to 0 at the right. When attached, it pulls itself up by `cutHeight` so that it overlaps the view
 * above. Each measure publishes the slope angle in degrees through `cutAngleObservable`.
 */
package cyvovio.wrc.ui.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.Space
import androidx.constraintlayout.widget.ConstraintLayout
import io.reactivex.subjects.PublishSubject
import kotlin.math.asin
import kotlin.math.pow
import kotlin.math.sqrt
import cyvovio.wrc.R

class CutTopLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr) {

    private val pdMode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val path = Path()
    private val cutHeight: Int by lazy { resources.getDimensionPixelSize(R.dimen.cut_top_height) }

    lateinit var cutAngleObservable: PublishSubject<Float>

    init {
        cutAngleObservable = PublishSubject.create()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        setNegativeTopMargin()
    }

    /**
     * The ConstraintLayout branch must come first because its params also extend
     * MarginLayoutParams.
     */
    private fun setNegativeTopMargin() {
        when (layoutParams) {
            is ConstraintLayout.LayoutParams -> {
                // Only a view anchored below a sibling is moved. Once re-anchored, `topToBottom`
                // is UNSET, so a later attach adds no second spacer.
                if ((this.layoutParams as ConstraintLayout.LayoutParams).topToBottom == ConstraintLayout.LayoutParams.UNSET) return
                val spacer = Space(context)
                val layoutParams = ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, cutHeight)
                // The spacer's bottom lines up with the anchor's bottom, and this view's top is
                // then tied to the spacer's top, so the two views overlap by `cutHeight`.
                layoutParams.bottomToBottom = (this.layoutParams as ConstraintLayout.LayoutParams).topToBottom
                spacer.id = View.generateViewId()
                spacer.layoutParams = layoutParams
                (this.layoutParams as ConstraintLayout.LayoutParams).topToBottom = ConstraintLayout.LayoutParams.UNSET
                (this.layoutParams as ConstraintLayout.LayoutParams).topToTop = spacer.id
                (parent as ViewGroup).addView(spacer)
            }
            is ViewGroup.MarginLayoutParams -> {
                (this.layoutParams as ViewGroup.MarginLayoutParams).topMargin = -cutHeight
            }
        }

    }

    override fun dispatchDraw(canvas: Canvas) {
        if (canvas == null) {
            return
        }
        val saveCount = canvas.saveLayer(0f, 0f, width.toFloat(), height.toFloat(), null, Canvas.ALL_SAVE_FLAG)
        super.dispatchDraw(canvas)
        paint.xfermode = pdMode
        path.reset()
        // The triangle spans the top-left corner, the top-right corner and the point `cutHeight`
        // down the left side.
        path.moveTo(0f, 0f)
        path.lineTo(width.toFloat(), 0f)
        path.lineTo(0f, cutHeight.toFloat())
        path.close()
        canvas.drawPath(path, paint)
        canvas.restoreToCount(saveCount)
        paint.xfermode = null
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        cutAngleObservable.onNext(cutAngle())
    }

    /**
     * Computes atan(cutHeight / width) by way of asin over the hypotenuse. For example, 60 and 600
     * give asin(60 / 603.0), about 5.71°.
     */
    private fun cutAngle(): Float {
        val left = cutHeight.toDouble()
        val right = measuredWidth.toDouble()
        val divider = sqrt(left.pow(2) + right.pow(2))
        val alpha = asin(left / divider)
        return Math.toDegrees(alpha).toFloat()
    }
}
