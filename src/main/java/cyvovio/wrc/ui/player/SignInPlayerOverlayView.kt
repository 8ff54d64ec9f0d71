/*
 * Overlays the player with a sign-in prompt layout; a tap anywhere on it asks the hosting
 * MainActivity to toggle the user.
 */
package cyvovio.wrc.ui.player

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout

import cyvovio.wrc.R
import cyvovio.wrc.ui.MainActivity

class SignInPlayerOverlayView : FrameLayout {

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : super(context, attrs, defStyleAttr)

    init {
        LayoutInflater.from(context).inflate(R.layout.player_view_signin, this, true)
        // The safe cast makes taps do nothing when the context is not a MainActivity.
        setOnClickListener {
            (context as? MainActivity)?.toggleUser()
        }
    }
}
