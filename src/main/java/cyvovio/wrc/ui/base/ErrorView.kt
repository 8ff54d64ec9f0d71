/*
 * Frame layout that inflates a title-and-message error layout, starts hidden at runtime, and is
 * filled from either a Throwable or explicit strings; hide collapses it with GONE.
 */
package cyvovio.wrc.ui.base

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

import androidx.annotation.ColorInt

import cyvovio.wrc.R

class ErrorView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : FrameLayout(context, attrs, defStyleAttr) {
    init {
        LayoutInflater.from(context).inflate(R.layout.error_view, this, true)
        setTextColor(Color.BLACK)
        // It stays visible in edit mode so layout previews show it.
        if (!isInEditMode) hide()
    }

    fun show(e: Throwable? = null) {
        // Falls back from the localized message to the message to toString; a null e yields the
        // text "null".
        val localizedMessage = e?.localizedMessage ?: e?.message ?: e.toString()
        show(context.getString(R.string.no_data_available), localizedMessage)
    }

    fun show(title: String?, msg: String? = null) {
        findViewById<TextView>(R.id.title).text = title ?: ""
        findViewById<TextView>(R.id.message).text = msg ?: ""
        visibility = View.VISIBLE
    }

    fun hide() {
        visibility = View.GONE
    }

    fun setTextColor(@ColorInt color: Int) {
        findViewById<TextView>(R.id.title).setTextColor(color)
        findViewById<TextView>(R.id.message).setTextColor(color)
    }
}
