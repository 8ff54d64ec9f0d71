/*
 * Shows a row of chevron chips and leaves their geometry to RankingHeaderDrawHelper. Setting items
 * hands them to the helper and requests layout. onMeasure takes its height from the helper,
 * onLayout rebuilds the draw holders once the view's bounds are known, and onDraw only paints
 * those cached holders.
 */
package cyvovio.wrc.ui.home.rally.ranking

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.util.AttributeSet
import android.view.View

import androidx.annotation.ColorInt

import cyvovio.wrc.dp2px
import cyvovio.wrc.sp2px

class RankingHeaderView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
): View(context, attrs, defStyleAttr) {

    data class Item(val txt: String, val bold: Boolean,  @ColorInt val txtColor: Int = Color.BLACK, @ColorInt val bgColor: Int = Color.WHITE, @ColorInt val strokeColor: Int? = null) {
        // the models' form: a tag is a bold chip in its text colour, any other chip has white text
        constructor(text: String, isTag: Boolean, @ColorInt fillColor: Int, @ColorInt borderColor: Int, @ColorInt tagTextColor: Int = Color.BLACK)
                : this(txt = text, bold = isTag, txtColor = if (isTag) tagTextColor else Color.WHITE, bgColor = fillColor, strokeColor = borderColor)
    }

    private val textSize = 12f.sp2px()
    private val strokeWidth = 1f.dp2px()
    private val space = 2f.dp2px()

    private val drawHelper = RankingHeaderDrawHelper(this, textSize, space, strokeWidth)

    /**
     * Each assignment starts a new measure and layout pass, which is what rebuilds
     * itemDrawHolders; until then onDraw keeps painting the previous list.
     */
    var items: List<Item> = emptyList()
        set(value) {
            field = value
            drawHelper.items = value
            requestLayout()
        }

    private var itemDrawHolders: List<RankingHeaderDrawHelper.ItemDrawHolder> = emptyList()

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)

        itemDrawHolders = drawHelper.createDrawHolders()
    }

    /**
     * For each chip it draws fill, then outline, then text, so the label stays above its
     * background.
     */
    override fun onDraw(canvas: Canvas) {

        for (holder in itemDrawHolders) {

            canvas.drawPath(holder.bgPath, holder.bgPaint)
            if(holder.strokePaint != null && holder.strokePath != null) canvas.drawPath(holder.strokePath, holder.strokePaint)

            canvas.drawText(holder.txt, holder.txtX, holder.txtY, holder.txtPaint)
        }

    }

    /**
     * Height is the helper's row height, while width is just the size carried by the width spec,
     * so the view asks for no width of its own.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val height = drawHelper.viewHeight().toInt()
        val width = View.MeasureSpec.getSize(widthMeasureSpec)
        val measuredWidth: Int = resolveSizeAndState(width, widthMeasureSpec, 0)
        val measuredHeight: Int = resolveSizeAndState(height, heightMeasureSpec, 0)
        setMeasuredDimension(measuredWidth, measuredHeight)
    }


}
