/*
 * Turns a list of text chips into the paths, paints and text positions needed to draw them as a
 * row of chevrons. After the parent has laid out, createDrawHolders walks the items left to right.
 * It sizes each chip from its measured text plus the parent's padding and starts the next chip a
 * fixed gap later. viewHeight, taken from the tallest text, fixes both the row height and the
 * arrow depth, so all chips share one height. Each ItemDrawHolder keeps finished geometry and
 * paints for onDraw.
 */
package cyvovio.wrc.ui.home.rally.ranking

import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PointF
import android.graphics.Rect

import androidx.core.content.res.ResourcesCompat

import kotlin.math.absoluteValue
import kotlin.math.max

import cyvovio.wrc.R
import cyvovio.wrc.ui.home.rally.ranking.RankingHeaderView.Item

class RankingHeaderDrawHelper(
    private val parent: RankingHeaderView,
    private val textSize: Float,
    private val space: Float,
    private val strokeWidth: Float
) {

    var items: List<Item> = emptyList()


    class ItemDrawHolder(
        val txt: String,
        val txtX: Float,
        val txtY: Float,
        val txtPaint: Paint,
        val bgPath: Path,
        val bgPaint: Paint,
        val strokePath: Path?,
        val strokePaint: Paint?
    )



    /**
     * Measures with the same paint used for drawing, so bold and regular items get widths from
     * their own font.
     */
    private fun txtBounds(item: Item): Rect {
        val bounds = Rect()
        txtPaint(item).getTextBounds(item.txt, 0, item.txt.length, bounds)
        return bounds
    }


    private fun txtPaint(item: Item): Paint =Paint().apply {
        isAntiAlias = true
        textSize = this@RankingHeaderDrawHelper.textSize
        color = item.txtColor
        typeface = ResourcesCompat.getFont(parent.context, if(item.bold) R.font.bold else R.font.regular)
    }

    private fun bgPaint(item: Item): Paint =Paint().apply {
        isAntiAlias = true
        style = Paint.Style.FILL
        color = item.bgColor
    }

    private fun strokePaint(item: Item): Paint = Paint().apply {
        isAntiAlias = true
        style = Paint.Style.STROKE
        strokeWidth = this@RankingHeaderDrawHelper.strokeWidth
        color = item.strokeColor ?: Color.BLACK
    }


    /**
     * Must run after layout because the last chip ends at viewWidth; with no items the result is
     * empty.
     */
    fun createDrawHolders(): List<ItemDrawHolder> {
        val drawHolders = mutableListOf<ItemDrawHolder>()
        var xStartPosition = 0f
        for ((index, item) in items.withIndex()) {
            val isFirst = index == 0
            val isLast = index == items.lastIndex
            val hasStartArrow = !isFirst
            val hasEndArrow = !isLast

            // With padding 8 per side, text 40 wide and arrow 8, the first chip is 56 wide and
            // later ones are 64, the extra part lying under the start notch.
            val width = parent.paddingStart + ( txtBounds(item).width() ) + parent.paddingEnd + if(hasStartArrow) arrowWidth() else 0f
            val txtStartX = parent.paddingStart + xStartPosition + if(hasStartArrow) arrowWidth() else 0f

            // bounds.top is negative above the baseline, so this baseline puts the glyph tops at
            // paddingTop.
            val txtStartY = parent.paddingTop + txtBounds(item).top.absoluteValue

            // The last item stretches to the right edge of the view
            val xEndPosition = if(isLast) viewWidth() else xStartPosition + width
            val start = PointF(xStartPosition, 0f)
            val end = PointF(xEndPosition, viewHeight())

            // A single item has neither arrow and fills the row from 0 to the view's width.
            val bgPath = createBackgroundPath(start, end, hasStartArrow = hasStartArrow, hasEndArrow = hasEndArrow)
            val strokePath: Path?
            val strokePaint:Paint?
            if(item.strokeColor != null) {
                strokePath = createStrokePath(start, end, hasStartArrow, hasEndArrow)
                strokePaint = strokePaint(item)
            }
            else {
                strokePath = null
                strokePaint = null
            }


            drawHolders.add(
                ItemDrawHolder(
                    txt = item.txt,
                    txtX = txtStartX.toFloat(),
                    txtY = txtStartY.toFloat(),
                    txtPaint = txtPaint(item),
                    bgPath = bgPath,
                    bgPaint = bgPaint(item),
                    strokePath = strokePath,
                    strokePaint = strokePaint
                )
            )
            // The gap is added after the end arrow's base, so the previous tip at end plus arrow
            // sits in the next notch at its start plus arrow, one gap apart: tip at 64, next chip
            // at 58, notch at 66.
            xStartPosition += width + this.space
        }
        return drawHolders
    }

    /**
     * A quarter of the row height, e.g. 8 for a 32 pixel row; each call re-measures every item
     * through viewHeight.
     */
    private fun arrowWidth(): Float = viewHeight()/4

    /**
     * Padding plus the tallest text, e.g. 8 + 16 + 8 = 32; with no items only the padding remains.
     */
    fun viewHeight(): Float {
        var maxHeight = 0f

        items.forEach { item ->
            maxHeight = max(maxHeight, txtBounds(item).height().toFloat())
        }

        return parent.paddingTop + maxHeight + parent.paddingBottom
    }

    fun viewWidth():Float {
        return parent.right.toFloat() - parent.left.toFloat()
    }


    /**
     * Clockwise from top left: along the top, out to the end arrow tip at mid height, down, back
     * along the bottom, then in to the start notch, which points arrowWidth inside the left edge.
     */
    private fun createBackgroundPath(start: PointF, end: PointF,  hasStartArrow: Boolean, hasEndArrow: Boolean): Path {

        val path = Path()

        path.moveTo(start.x, start.y)
        path.lineTo(end.x, start.y)

        if(hasEndArrow) path.lineTo(end.x + arrowWidth(), end.y/2)
        path.lineTo(end.x, end.y)
        path.lineTo(start.x, end.y)

        if(hasStartArrow) path.lineTo(start.x + arrowWidth(), end.y/2)
        path.lineTo(start.x, start.y)

        return path
    }


    private fun createStrokePath(start: PointF, end: PointF, hasStartArrow: Boolean, hasEndArrow: Boolean): Path {
        val path = Path()


        val x = start.x
        val y = start.y
        val endX = end.x
        val endY = end.y
        val arrowY = endY / 2

        val x2 = x + arrowWidth()
        val endX2 = endX + arrowWidth()

        // Inset by half the stroke so the line stays inside the shape
        val offset = strokeWidth / 2

        path.moveTo(x+offset, y+offset)
        path.lineTo(endX-offset, y+offset)

        if (hasEndArrow) {
            path.lineTo(endX, y+offset)
            path.lineTo(endX2-offset, arrowY)
            path.lineTo(endX, endY-offset)
        }

        path.lineTo(endX-offset, endY-offset)
        path.lineTo(x+offset, endY-offset)
        if(hasStartArrow) path.lineTo(x2, arrowY)

        path.lineTo(x+offset, y)

        return path
    }



}
