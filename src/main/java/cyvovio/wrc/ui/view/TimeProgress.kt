/*
 * Draws a bar that fills from the left in proportion to how much of a start–end time window has
 * passed. show stores the window, makes the view visible and starts a main-thread ticker that
 * invalidates the view about 60 times a second, so each draw recomputes the fill from the current
 * clock. hide and detaching from the window cancel the ticker.
 */
package cyvovio.wrc.ui.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

import androidx.core.content.ContextCompat

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

import cyvovio.wrc.R

import org.joda.time.DateTime

class TimeProgress @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : View(context, attrs, defStyleAttr) {
    companion object {
        private val FPS = 60
    }

    private val paint: Paint
    private val color: Int
    private var start: DateTime? = null
    private var end: DateTime? = null
    private val compositeDisposable = CompositeDisposable()

    init {
        color = ContextCompat.getColor(context, R.color.wrc_orange)

        paint = Paint()
        paint.isAntiAlias = true
        paint.style = Paint.Style.FILL
        paint.color = color
    }

    override fun draw(canvas: Canvas) {
        super.draw(canvas)

        val start = start
        if (start != null) {
            val end = end
            if (end != null) {
                val now = DateTime.now().millis.toDouble()
                // This is the fraction of the window elapsed: with start 0, end 1000 and now 250
                // ms it is 0.25, so a quarter of the width fills; the value is not clamped to
                // 0..1.
                val ratio = (now - start.millis) / (end.millis - start.millis)
                canvas.drawRect(0f, 0f, (ratio * measuredWidth).toFloat(), measuredHeight.toFloat(), paint)
            }
        }
    }

    fun show(start: DateTime, end: DateTime) {
        visibility = View.VISIBLE
        this.start = start
        this.end = end

        // Clearing first drops any ticker from an earlier show so that calls don't stack, and
        // integer division makes the period 16 ms.
        compositeDisposable.clear()
        compositeDisposable.add(
                Observable.interval(0, 1000 / FPS.toLong(), TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.io())
                        .subscribe { this.invalidate() }
        )
    }

    fun hide() {
        compositeDisposable.clear()
        visibility = View.GONE
    }

    override fun onDetachedFromWindow() {
        compositeDisposable.clear()

        super.onDetachedFromWindow()
    }
}
