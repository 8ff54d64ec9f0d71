// Stand-in for io.alterac.blurkit.BlurLayout of BlurKit, which no registry serves: a FrameLayout that shows the window
// behind it blurred (a picture drawn small and scaled back up), with rounded corners. It takes a new picture when it is
// invalidated, and FPS times a second if FPS > 0. The app puts it behind its menu and drawers, invalidates it as they
// start to move and fades it in as they slide.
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
    private var blurred: Bitmap? = null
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

    /** Takes a new picture of the window behind it, drawn small so that it shows blurred when scaled back up. */
    override fun invalidate() {
        super.invalidate()
        if (!isAttachedToWindow || capturing || width == 0 || height == 0) return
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
        blurred = small
        if (fps > 0) postInvalidateDelayed(1000L / fps)
    }

    override fun onDraw(canvas: Canvas) {
        val picture = blurred
        if (capturing || picture == null) return
        paint.shader = BitmapShader(picture, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP).apply {
            setLocalMatrix(Matrix().apply { setScale(width.toFloat() / picture.width, height.toFloat() / picture.height) })
        }
        canvas.drawRoundRect(0f, 0f, width.toFloat(), height.toFloat(), cornerRadius, cornerRadius, paint)
    }
}
