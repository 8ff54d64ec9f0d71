/*
 * Draws its children, then punches a transparent triangle out of one side, set by the `edgeFrom`
 * and `edgeTo` corners and by `depth`. When `angle` is given, `depth` is recomputed from it on
 * every measure and pushed to `depthObservable`. With `moveChildren`, each layout pass alternates
 * between shifting descendants sideways so they follow the cut's diagonal and letting the
 * resulting relayout go through. `dispatchDraw` draws into an offscreen layer so that the clear
 * blend mode erases only this view's pixels.
 */
package cyvovio.wrc.ui.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.util.AttributeSet
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import io.reactivex.subjects.PublishSubject
import kotlin.math.tan
import cyvovio.wrc.R

class CutLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr) {

    private val pdMode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val path = Path()

    private val edgeFrom: CutEdge
    private val edgeTo: CutEdge
    private var depth: Float

    private val moveChildren: Boolean
    private var isMovingChildren: Boolean = false
    /**
     * -1 means no angle was given, so the `depth` attribute is used as is.
     */
    private var angle: Float = -1f

    lateinit var depthObservable: PublishSubject<Float>

    init {
        depthObservable = PublishSubject.create()

        val a = context.obtainStyledAttributes(attrs, R.styleable.CutLayout)
        // Attribute values are read as `CutEdge` ordinals. A missing value gives 0, which is
        // START_TOP.
        edgeFrom = CutEdge.values()[a.getInt(R.styleable.CutLayout_edgeFrom, 0)]
        edgeTo = CutEdge.values()[a.getInt(R.styleable.CutLayout_edgeTo, 0)]
        depth = a.getDimension(R.styleable.CutLayout_depth, 0f)
        moveChildren = a.getBoolean(R.styleable.CutLayout_moveChildren, false)
        angle = a.getFloat(R.styleable.CutLayout_angle, -1f)
        a.recycle()
    }

    /**
     * When both corners are on the same horizontal side, the cut depth runs vertically across the
     * width. Otherwise it runs horizontally across the height. For example, 10° over a width of
     * 1000 gives about 176.3.
     */
    private fun depthFromAngle(angle: Float): Float {
        val radians = Math.toRadians(angle.toDouble())
        val pointLeft = edgeFrom.top && edgeTo.top || !(edgeFrom.top) && !(edgeTo.top)
        return ((if (pointLeft) measuredWidth else measuredHeight) * tan(radians)).toFloat()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        if (angle >= 0) {
            depth = depthFromAngle(angle)
            depthObservable.onNext(depth)
        }
    }

    /**
     * The `requestLayout` call makes another pass, which takes the else branch and resets the
     * flag. Without the flag, each move would trigger itself again without end.
     */
    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        if (moveChildren && !isMovingChildren) {
            isMovingChildren = true
            Log.d("CutLayout", "----------------------- Move Children -----------------------")
            moveChildren(this)
            requestLayout()
        } else {
            isMovingChildren = false
        }
    }

    /**
     * Walks the tree depth-first. `top` accumulates each child's top relative to this layout, so
     * nested leaves get their offset within the cut area.
     */
    private fun moveChildren(vg: ViewGroup, top: Int = 0) {
        if (vg.childCount > 0) {
            var index = 0
            // Pre-incrementing makes `index` run from 1 to `childCount`, so `index - 1` visits
            // every child exactly once.
            while (++index < vg.childCount || index == vg.childCount) {
                val child = vg.getChildAt(index - 1)
                val offset = top + child.top
                // Horizontal rows and views tagged "one-item" are shifted as one unit instead of
                // having their children moved one by one.
                val isRow = child is LinearLayout && child.orientation == LinearLayout.HORIZONTAL
                val isStaticItem = child.tag == "one-item"

                when {
                    child is ViewGroup && !isRow && !isStaticItem -> moveChildren(child, offset)
                    else -> {
                        vg.forceLayout()
                        moveChild(child, offset)
                        child.requestLayout()
                    }
                }
            }
        }
    }

    /**
     * Shifts the view right by the cut width at its offset. Unless it wraps its content, it also
     * narrows the view by the same amount so its end stays inside the parent's padding.
     */
    private fun moveChild(child: View, top: Int) {
        val targetX = getMoveX(top)
        child.translationX = targetX
        val parent = (child.parent as? View)

        if (parent != null && child.layoutParams.width != ViewGroup.LayoutParams.WRAP_CONTENT) {
            val parentWidth = parent.width - (parent.paddingEnd + parent.paddingStart)
            child.layoutParams.width = (parentWidth - targetX).toInt()
        }
    }

    /**
     * Interpolates linearly from the full `depth` at the top to 0 at the bottom, which is the
     * diagonal of a START_TOP to START_BOTTOM cut. For example, depth 100, height 400 and top 100
     * give 100 - 25 = 75. Offsets below the bottom are clamped to 0.
     */
    private fun getMoveX(top: Int): Float {
        val rawValue = top.coerceAtMost(height)
        return (depth - (rawValue * depth / height))
    }

    /**
     * The half-pixel margin on every side keeps the antialiased path edge from leaving a faint
     * line along the view border.
     */
    override fun dispatchDraw(canvas: Canvas) {
        if (canvas == null) {
            return
        }
        val w = width + 0.5f
        val h = height + 0.5f
        val saveCount = canvas.saveLayer(0f, 0f, w, h, null)
        super.dispatchDraw(canvas)
        paint.xfermode = pdMode
        path.reset()
        setupPath(-0.5f, -0.5f, w, h)
        path.close()
        canvas.drawPath(path, paint)
        canvas.restoreToCount(saveCount)
        paint.xfermode = null
    }

    /**
     * The path runs from the `edgeFrom` corner to a computed point, then to the `edgeTo` corner.
     * Start always maps to the left x and top to the smaller y.
     */
    private fun setupPath(startX: Float, startY: Float, width: Float, height: Float) {
        when (edgeFrom) {
            CutEdge.START_TOP -> path.moveTo(startX, startY)
            CutEdge.END_TOP -> path.moveTo(width, startY)
            CutEdge.START_BOTTOM -> path.moveTo(startX, height)
            CutEdge.END_BOTTOM -> path.moveTo(width, height)
        }

        var x: Float
        var y: Float

        when {
            edgeFrom.start && edgeTo.start -> {
                x = depth
                y = if (edgeFrom.top) startY else height
            }
            edgeFrom.start || edgeTo.start -> {
                when {
                    edgeFrom.top && edgeTo.top -> {
                        x = if (edgeFrom.start) startX else width
                        y = depth
                    }
                    !(edgeFrom.top) && !(edgeTo.top) -> {
                        x = if (edgeFrom.start) startX else width
                        y = height - depth
                    }
                    else -> {
                        // ignore if top - bottom
                        x = startX
                        y = startY
                    }
                }
            }
            else -> {
                x = width - depth
                y = if (edgeFrom.top) startY else height
            }
        }

        path.lineTo(x, y)

        when (edgeTo) {
            CutEdge.START_TOP -> path.lineTo(startX, startY)
            CutEdge.END_TOP -> path.lineTo(width, startY)
            CutEdge.START_BOTTOM -> path.lineTo(startX, height)
            CutEdge.END_BOTTOM -> path.lineTo(width, height)
        }
    }

    enum class CutEdge(val start: Boolean, val top: Boolean) {
        START_TOP(true, true),
        END_TOP(false, true),
        START_BOTTOM(true, false),
        END_BOTTOM(false, false)
    }
}
