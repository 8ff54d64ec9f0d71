/*
 * Shows player content in a full-screen dialog that hides the system bars while it has focus and
 * restores them when it leaves the window. onCreate inflates the layout and stores the content
 * frame, which every aspect-ratio update reads. Key presses are forwarded to the listener before
 * the dialog's default handling runs. The owner must call onConfigurationChanged so that the 16:9
 * constraint is applied again after a configuration change.
 */
package ag.sportradar.avvplayer.player.ui

import ag.sportradar.avvplayer.R

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.FrameLayout

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet

internal class AVVPlayerFullscreenDialog(
    context: Context,
    private val keyDownListener: FullScreenDialogOnKeyDownListener
) : Dialog(context, R.style.AVVFullScreenDialogStyle) {
    interface FullScreenDialogOnKeyDownListener {
        fun onKeyDown(keyCode: Int, event: KeyEvent)
    }

    lateinit var contentView: FrameLayout
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.avv_fullscreen_dialog)
        // Must be set before setAspectRatioAccordingToOrientation runs, since that method reads
        // contentView.id; reading this lateinit earlier throws.
        contentView = findViewById(R.id.contentview)
        setAspectRatioAccordingToOrientation()
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // The system can clear immersive flags, for example when the user swipes the bars in, so
        // they are hidden again each time the showing dialog regains focus.
        if (hasFocus && isShowing) {
            hideSystemUI()
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        hideSystemUI()
        setAspectRatioAccordingToOrientation()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Keeps the layout flags but drops the hide flags, so the bars come back while the content
        // layout stays where it was.
        showSystemUI()
    }

    fun showSystemUI() {
        window?.decorView?.systemUiVisibility = getShowSystemUIVisibility()
    }

    private fun hideSystemUI() {
        window?.decorView?.systemUiVisibility = getHideSystemUIVisibility()
    }

    private fun getHideSystemUIVisibility(): Int = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
        View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
        View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
        View.SYSTEM_UI_FLAG_FULLSCREEN or
        View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY

    private fun getShowSystemUIVisibility(): Int = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
        View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        keyDownListener.onKeyDown(keyCode, event)
        // The listener is only notified; whether the key is consumed still depends on Dialog's own
        // handling.
        return super.onKeyDown(keyCode, event)
    }

    fun onConfigurationChanged() {
        setAspectRatioAccordingToOrientation()
    }

    /**
     * Copies the root's current constraints, changes only the content frame's ratio to 16:9 and
     * writes them back; the ratio is the same in both orientations.
     */
    private fun setAspectRatioAccordingToOrientation() {
        val constraintLayout: ConstraintLayout = findViewById(R.id.fullscreenRoot)
        val constraintSet = ConstraintSet()
        constraintSet.clone(constraintLayout)
        constraintSet.setDimensionRatio(contentView.id, "16:9")
        constraintSet.applyTo(constraintLayout)
    }
}
