// Stand-in for io.alterac.blurkit.BlurLayout of BlurKit, which no registry serves: a FrameLayout that shows the window
// behind it blurred (drawn small and scaled back up), with rounded corners. The app puts it behind its menu and
// drawers and fades it in as they slide; with FPS 0 it draws again only when invalidated.
package io.alterac.blurkit

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Shader
import android.util.AttributeSet
import android.widget.FrameLayout

class BlurLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

    private var fps = 0
    private var cornerRadius = 0f
    private var blurRadius = 1
    private var capturing = false
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)
    private val location = IntArray(2)

    init {
        setWillNotDraw(false)
    }

    fun setFPS(fps: Int) {
        this.fps = fps
        invalidate()
    }

    fun setCornerRadius(radius: Float) {
        cornerRadius = radius
        invalidate()
    }

    fun setBlurRadius(radius: Int) {
        blurRadius = radius.coerceAtLeast(1)
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        if (capturing || width == 0 || height == 0) return
        val scale = 1f / (2 * blurRadius)
        val small = Bitmap.createBitmap((width * scale).toInt().coerceAtLeast(1), (height * scale).toInt().coerceAtLeast(1),
            Bitmap.Config.ARGB_8888)
        getLocationInWindow(location)
        capturing = true
        Canvas(small).run {
            scale(scale, scale)
            translate(-location[0].toFloat(), -location[1].toFloat())
            rootView.draw(this)
        }
        capturing = false
        paint.shader = BitmapShader(small, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP).apply {
            setLocalMatrix(Matrix().apply { setScale(1 / scale, 1 / scale) })
        }
        canvas.drawRoundRect(0f, 0f, width.toFloat(), height.toFloat(), cornerRadius, cornerRadius, paint)
        if (fps > 0) postInvalidateDelayed(1000L / fps)
    }
}
