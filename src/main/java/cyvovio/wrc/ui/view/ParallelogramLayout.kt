/*
 * Lays out children vertically and draws them inside a parallelogram by erasing a triangle at the
 * top-left and bottom-right corners. The horizontal slant comes from the depth attribute, or, when
 * an angle attribute is given, from a depth recomputed on every measure from the measured height.
 * Drawing goes through an offscreen layer so the erased corners end up transparent.
 */
package cyvovio.wrc.ui.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.util.AttributeSet
import android.widget.LinearLayout

import cyvovio.wrc.R

class ParallelogramLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : LinearLayout(context, attrs, defStyleAttr) {
    private val clearPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val clearPdMode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)
    private val clearPath = Path()

    private var depth: Float = 0f
    private var angle: Float = 0f

    init {
        orientation = LinearLayout.VERTICAL

        with(getContext().obtainStyledAttributes(attrs, R.styleable.ParallelogramLayout)) {
            depth = getDimension(R.styleable.ParallelogramLayout_depth, 0f)
            // A default of -1 marks the angle as unset, so onMeasure keeps the depth attribute.
            angle = getFloat(R.styleable.ParallelogramLayout_angle, -1f)

            recycle()
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        if (angle >= 0) {
            depth = depthFromAngle(angle)
        }
    }

    private fun depthFromAngle(angle: Float): Float {
        val angleRad = Math.toRadians(angle.toDouble())
        // The slant is height times tan(angle): a 100 px tall layout at 45 degrees gets a depth of
        // 100 px, and at 0 degrees a depth of 0, which means no cut.
        return (measuredHeight * Math.tan(angleRad)).toFloat()
    }

    override fun dispatchDraw(canvas: Canvas) {
        if (canvas == null || depth == 0f) return super.dispatchDraw(canvas)


        // The half pixel pushes the layer and the cleared triangles just past the view edges, so
        // the boundary pixels are cleared as well.
        val extra = 0.5f
        val width = width.toFloat() + extra
        val height = height.toFloat() + extra
        // Draw into a separate layer so the cleared corners become transparent.
        val checkpoint = canvas.saveLayer(0f, 0f, width, height, null)

        // First draw the layout as usual.
        super.dispatchDraw(canvas)

        // Then clear out triangles at two opposite corners.
        clearPaint.xfermode = clearPdMode

        clearPath.reset()
        clearPath.moveTo(-extra, -extra)
        clearPath.lineTo(depth, -extra)
        clearPath.lineTo(-extra, height)
        clearPath.close()
        canvas.drawPath(clearPath, clearPaint)

        clearPath.reset()
        clearPath.moveTo(width, height)
        clearPath.lineTo(width - depth, height)
        clearPath.lineTo(width, -extra)
        clearPath.close()
        canvas.drawPath(clearPath, clearPaint)

        // Restore the original layer.
        canvas.restoreToCount(checkpoint)

        clearPaint.xfermode = null
    }
}
