/*
 * Builds the view shown over the player when playback fails, choosing one of three layouts from
 * the parent's width after it passes through PxTpDpConverter.convert. Narrow parents get the mini
 * layout, where the short technical text opens the full text in a toast when tapped. Wider parents
 * get the normal or large layout, which adds the user message and swaps between short and full
 * technical text in place. Every layout wires its reload button to AVVRestorePlayer.restore and
 * tints the icon through two open hooks that subclasses can override.
 */
package ag.sportradar.avvplayer.player.error

import ag.sportradar.avvplayer.R
import ag.sportradar.avvplayer.player.skin.Skin
import ag.sportradar.avvplayer.player.ui.PxTpDpConverter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes

open class AVVDefaultErrorOverlay : AVVErrorOverlayDelegate {

    @Suppress("MagicNumber")
    override fun onCreateErrorView(parent: ViewGroup, error: AVVError, skin: Skin, restoreData: AVVRestorePlayer): View {
        // The thresholds apply to the converted value, not to the raw pixel width. A converted 300
        // or 900 is not strictly below or above its bound, so either one picks the normal layout.
        val preparedWidth = PxTpDpConverter.convert(parent.width)
        return when {
            preparedWidth < 300 -> inflateMiniError(parent, error, skin, restoreData)
            preparedWidth > 900 -> inflateErrorViewWithAllFunctionality(R.layout.avv_error_large, parent, error, skin, restoreData)
            else -> inflateErrorViewWithAllFunctionality(R.layout.avv_error_normal, parent, error, skin, restoreData)
        }
    }

    private fun inflateMiniError(parent: ViewGroup, error: AVVError, skin: Skin, restoreData: AVVRestorePlayer): View {
        // Inflating with attachToRoot false only borrows the parent's layout params, so the caller
        // must add the returned view itself.
        val errorView = LayoutInflater.from(parent.context).inflate(R.layout.avv_error_mini, parent, false)

        val errorIcon: ImageView = errorView.findViewById(R.id.errorIcon)
        val technicalMessage: TextView = errorView.findViewById(R.id.technicalMessage)
        val reloadButton: TextView = errorView.findViewById(R.id.reloadButton)

        // Restoring asks the player for its restore position and reuses whichever stream type was
        // last set on restoreData.
        reloadButton.setOnClickListener {
            restoreData.restore()
        }

        errorIcon.setImageResource(getErrorIconRes())
        errorIcon.setColorFilter(getErrorIconColor(skin))

        // The short text carries only the internal code. The long text adds the technical
        // description and the external code, which is -1 when the error was built without one.
        val technicalTextShort = parent.resources.getString(R.string.avv_error_technical_text_short, error.internalErrorCode.toString())
        val technicalTextLong = parent.resources.getString(
            R.string.avv_error_technical_text,
            error.internalErrorCode.toString(),
            error.technicalDescription,
            error.externalErrorCode.toString()
        )

        technicalMessage.text = technicalTextShort
        // The mini layout only ever shows the short text, so the full text is reachable only
        // through this toast.
        technicalMessage.setOnClickListener {
            Toast.makeText(it.context, technicalTextLong, Toast.LENGTH_SHORT).show()
        }

        return errorView
    }

    private fun inflateErrorViewWithAllFunctionality(layoutResId: Int, parent: ViewGroup, error: AVVError, skin: Skin, restoreData: AVVRestorePlayer): View {
        val errorView = LayoutInflater.from(parent.context).inflate(layoutResId, parent, false)

        val errorIcon: ImageView = errorView.findViewById(R.id.errorIcon)
        val userMessage: TextView = errorView.findViewById(R.id.userMessage)
        val technicalMessage: TextView = errorView.findViewById(R.id.technicalMessage)
        val reloadButton: TextView = errorView.findViewById(R.id.reloadButton)

        reloadButton.setOnClickListener {
            restoreData.restore()
        }

        errorIcon.setImageResource(getErrorIconRes())
        errorIcon.setColorFilter(getErrorIconColor(skin))

        // This can be empty, because AVVError.create(type) stores an empty description and only a
        // translator fills it in.
        userMessage.text = error.localizedDescription

        val technicalTextShort = parent.resources.getString(R.string.avv_error_technical_text_short, error.internalErrorCode.toString())
        val technicalTextLong = parent.resources.getString(
            R.string.avv_error_technical_text,
            error.internalErrorCode.toString(),
            error.technicalDescription,
            error.externalErrorCode.toString()
        )

        technicalMessage.text = technicalTextShort
        // Toggles between the short and the long technical text
        technicalMessage.setOnClickListener {
            ((it as? TextView)?.run {
                // Any text other than the short one switches back to short, so the first tap shows
                // the long text and the next tap restores the short one.
                if (text == technicalTextShort) {
                    text = technicalTextLong
                } else {
                    text = technicalTextShort
                }
            })
        }

        return errorView
    }

    /**
     * Subclasses override this to swap the icon. The tint from getErrorIconColor is still applied
     * on top.
     */
    @DrawableRes
    open fun getErrorIconRes(): Int {
        return R.drawable.ic_avv_error
    }

    /**
     * The default tint follows the skin's label graphical colour, so the icon matches the other
     * labels.
     */
    @ColorInt
    open fun getErrorIconColor(skin: Skin): Int {
        return skin.colors.label.graphicalColor
    }
}
