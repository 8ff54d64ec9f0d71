/*
 * Default overlay that asks where playback should start. It picks one of three layouts by the
 * parent's converted width, sets a title and an optional blurred background, then reveals and
 * wires one button per offered option so that a tap reports that option to the callback. Labels
 * come from the config's custom messages, with bundled strings passed as the fallback.
 */
package ag.sportradar.avvplayer.player.resume

import ag.sportradar.avvplayer.R
import ag.sportradar.avvplayer.config.AVVConfig
import ag.sportradar.avvplayer.player.ui.PxTpDpConverter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.squareup.picasso.Picasso
import jp.wasabeef.picasso.transformations.BlurTransformation

class DefaultResumeOverlay : AVVResumeOverlayDelegate {
    override fun onCreateResumeView(
        parent: ViewGroup,
        availableOptions: Array<ResumeOption>,
        callback: AVVResumeViewCallback,
        config: AVVConfig
    ): View {
        // Example: a converted width of 250 picks mini, 1000 picks large, and 300 through 800
        // inclusive pick normal.
        val parentWidth = PxTpDpConverter.convert(parent.width)
        val view = when {
            parentWidth < 300 -> inflateMiniLayout(parent)
            parentWidth > 800 -> inflateLargeLayout(parent)
            else -> inflateNormalLayout(parent)
        }

        // Looks up the title under the "trackProgress" key, passing the bundled string as the
        // fallback.
        view.findViewById<TextView>(R.id.title).text = config.customUserMessages.getMessageByKey(
            "trackProgress",
            parent.context.getString(R.string.where_do_you_want_to_start_watching)
        )

        // Skips image loading when no background URL is set; otherwise the image is blurred with
        // radius 25 and no downsampling before it fills the backdrop.
        if (config.streamMetaData.backgroundImage.isNotEmpty()) {
            Picasso.get()
                .load(config.streamMetaData.backgroundImage)
                .transform(BlurTransformation(parent.context, 25, 1))
                .into(view.findViewById<ImageView>(R.id.backgroundImage))
        }

        // Only buttons for offered options are made visible and clickable; the others keep
        // whatever state the layout gives them.
        availableOptions.forEach { resumeOption ->
            when (resumeOption) {
                ResumeOption.FROM_START -> {
                    fillButton(
                        view.findViewById(R.id.buttonFromStart),
                        R.drawable.ic_resume_at_start,
                        config.customUserMessages.getMessageByKey("startFromBeginning", parent.context.getString(R.string.from_beginning)),
                        callback,
                        resumeOption,
                    )
                }
                ResumeOption.FROM_SAVED_POSITION -> {
                    fillButton(
                        view.findViewById(R.id.buttonFromSavedPosition),
                        R.drawable.ic_resume_at_saved,
                        config.customUserMessages.getMessageByKey("startFromLastSeen", parent.context.getString(R.string.where_you_left)),
                        callback,
                        resumeOption,
                    )
                }
                ResumeOption.LIVE -> {
                    fillButton(
                        view.findViewById(R.id.buttonLive),
                        R.drawable.ic_resume_at_live,
                        config.customUserMessages.getMessageByKey("startFromLive", parent.context.getString(R.string.go_to_live)),
                        callback,
                        resumeOption,
                    )
                }
            }
        }

        return view
    }

    private fun inflateNormalLayout(parent: ViewGroup): View {
        return LayoutInflater.from(parent.context).inflate(R.layout.avv_resume_normal, parent, false)
    }

    private fun inflateLargeLayout(parent: ViewGroup): View {
        return LayoutInflater.from(parent.context).inflate(R.layout.avv_resume_large, parent, false)
    }

    private fun inflateMiniLayout(parent: ViewGroup): View {
        return LayoutInflater.from(parent.context).inflate(R.layout.avv_resume_mini, parent, false)
    }

    /**
     * Shows the frame, makes a tap report this option, and sets icon and label; the label uses a
     * safe call, so a button layout without a text view still works.
     */
    private fun fillButton(frame: FrameLayout, imageRes: Int, text: String, callback: AVVResumeViewCallback, resumeOption: ResumeOption) {
        frame.visibility = View.VISIBLE
        frame.setOnClickListener { callback.onResumeOptionSelected(resumeOption) }
        frame.findViewById<ImageView>(R.id.resumeButtonImage).setImageResource(imageRes)
        frame.findViewById<TextView>(R.id.resumeButtonText)?.text = text
    }
}
