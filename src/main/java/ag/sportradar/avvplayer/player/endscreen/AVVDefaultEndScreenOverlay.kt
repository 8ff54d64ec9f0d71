/*
 * Builds the end screen shown after playback and keeps its countdown text up to date.
 * onCreateEndscreen picks one of three layouts by the converted parent width and wires replay,
 * next-video and stop-countdown clicks to the AVVEndscreenCallback. The largest layout also fills
 * a horizontal list of related videos. The normal and large layouts store their countdown views in
 * fields, and the later onCountdownTick and onCountdownNotAvailable calls act on those fields.
 * Those calls therefore change nothing on screen until one of these two layouts has been inflated.
 */
package ag.sportradar.avvplayer.player.endscreen

import ag.sportradar.avvplayer.R
import ag.sportradar.avvplayer.config.AVVConfig
import ag.sportradar.avvplayer.config.AVVConfigUrl
import ag.sportradar.avvplayer.config.AVVPlayerConfigConvertible
import ag.sportradar.avvplayer.player.endscreen.relatedvideo.AVVRelatedVideo
import ag.sportradar.avvplayer.player.endscreen.relatedvideo.RELATED_VIDEO_TYPE_TEXT_BELOW_IMAGE
import ag.sportradar.avvplayer.player.endscreen.relatedvideo.RelatedVideoRecyclerViewAdapter
import ag.sportradar.avvplayer.player.ui.PxTpDpConverter
import ag.sportradar.avvplayer.util.AVVUrlUtil

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.squareup.picasso.Picasso

class AVVDefaultEndScreenOverlay : AVVEndScreenOverlayDelegate {

    /**
     * One-second steps match onCountdownTick, which turns the remaining milliseconds into whole
     * seconds.
     */
    override val countDownIntervalMs: Long = 1000
    /**
     * These views stay null until a normal or large end screen is inflated; the mini layout does
     * not touch them, so they keep whatever an earlier inflation set.
     */
    var countdownContainer: ViewGroup? = null
    var countdownStopButton: TextView? = null
    var countdownTextView: TextView? = null


    override fun onCreateEndscreen(
        parent: ViewGroup,
        avvConfig: AVVConfig,
        callback: AVVEndscreenCallback
    ): View = when {
        // A converted width below 300 gets the mini layout, above 900 the large one, and 300
        // through 900 inclusive the normal one; for example 300 gives normal and 901 gives large.
        PxTpDpConverter.convert(parent.width) < 300 -> inflateMiniEndScreen(
            parent,
            avvConfig,
            callback
        )
        PxTpDpConverter.convert(parent.width) > 900 -> inflateLargeEndScreen(
            parent,
            avvConfig,
            callback
        )
        else -> inflateNormalEndScreen(parent, avvConfig, callback)
    }


    private fun inflateMiniEndScreen(
        parent: ViewGroup,
        avvConfig: AVVConfig,
        callback: AVVEndscreenCallback
    ): View {
        // The parent only supplies layout params here; the returned view is not attached, so the
        // caller has to add it.
        val endscreenView = LayoutInflater.from(parent.context)
            .inflate(R.layout.avv_endscreen_mini, parent, false)

        // Set video image for mini endscreen
        val imageView = endscreenView.findViewById<ImageView>(R.id.imageView)
        loadImage(avvConfig.streamMetaData.image, imageView)

        endscreenView.findViewById<ImageView>(R.id.previewPlay).setOnClickListener {
            callback.replayVideo()
        }

        // Don't show countdown logic on very small endscreen
        callback.stopCountdown()
        return endscreenView
    }


    /**
     * Falls back to the black_16_9 drawable when the URL is empty or rejected by
     * AVVUrlUtil.isValidUrl, so Picasso is never asked to load an unusable URL.
     */
    private fun loadImage(imageUrl: String, imageView: ImageView) = when {
        imageUrl.isEmpty() || !AVVUrlUtil.isValidUrl(imageUrl) ->
            Picasso.get().load(R.drawable.black_16_9).into(imageView)
        else -> Picasso.get().load(imageUrl).into(imageView)
    }


    private fun inflateNormalEndScreen(
        parent: ViewGroup,
        avvConfig: AVVConfig,
        callback: AVVEndscreenCallback
    ): View {
        val endscreenView = LayoutInflater.from(parent.context)
            .inflate(R.layout.avv_endscreen_normal, parent, false)

        val watchAgainFrame = endscreenView.findViewById<ViewGroup>(R.id.watchAgainFrame)
        // With no next video in the config this frame keeps its inflated state, because no image,
        // title or click listener is set on it below.
        val nextVideoFrame = endscreenView.findViewById<ViewGroup>(R.id.nextVideoFrame)

        // Set Countdown stuff
        countdownContainer = endscreenView.findViewById(R.id.countdownContainer)
        countdownTextView = endscreenView.findViewById(R.id.countdownText)
        countdownStopButton = endscreenView.findViewById(R.id.stopCountdownButton)
        // Replaces the listener from any earlier inflation, and the lambda reads the field at
        // click time, so it hides whichever container was stored last.
        countdownStopButton?.setOnClickListener {
            callback.stopCountdown()
            // INVISIBLE keeps the container's space in the layout, whereas hideCountdown uses GONE
            // and frees it.
            countdownContainer?.visibility = View.INVISIBLE
        }

        // Replay button
        fillRelatedVideoView(watchAgainFrame, avvConfig.streamMetaData.image, avvConfig.streamMetaData.title) {
            callback.replayVideo()
        }

        // Next video button if next video is set
        avvConfig.endScreen.getNextVideo()?.also { relatedVideo ->
            fillRelatedVideoView(nextVideoFrame, relatedVideo.image, relatedVideo.title) {
                callback.selectRelatedVideo(relatedVideo)
            }
        }

        return endscreenView
    }


    private fun inflateLargeEndScreen(parent: ViewGroup, avvConfig: AVVConfig, callback: AVVEndscreenCallback): View {
        val endscreenView = LayoutInflater.from(parent.context)
            .inflate(R.layout.avv_endscreen_large, parent, false)

        val watchAgainFrame = endscreenView.findViewById<ViewGroup>(R.id.watchAgainFrame)
        val nextVideoFrame = endscreenView.findViewById<ViewGroup>(R.id.nextVideoFrame)
        // The large layout is the only one with a related video list.
        val relatedVideoList = endscreenView.findViewById<RecyclerView>(R.id.relatedVideoList)

        // Set Countdown stuff
        countdownContainer = endscreenView.findViewById(R.id.countdownContainer)
        countdownTextView = endscreenView.findViewById(R.id.countdownText)
        countdownStopButton = endscreenView.findViewById(R.id.stopCountdownButton)
        countdownStopButton?.setOnClickListener {
            callback.stopCountdown()
            countdownContainer?.visibility = View.INVISIBLE
        }

        // Replay button
        fillRelatedVideoView(watchAgainFrame, avvConfig.streamMetaData.image, avvConfig.streamMetaData.title) {
            callback.replayVideo()
        }

        // Next video button if next video is set
        avvConfig.endScreen.getNextVideo()?.also { relatedVideo ->
            fillRelatedVideoView(nextVideoFrame, relatedVideo.image, relatedVideo.title) {
                callback.selectRelatedVideo(relatedVideo)
            }
        }

        // recycler view for related videos
        val relatedVideos = avvConfig.endScreen.getRelatedVideosWithoutNextVideo()

        relatedVideoList.layoutManager =
            object : LinearLayoutManager(parent.context) {
                // Runs for each child's params: forcing the width to a quarter of the list's width
                // shows four items at a time, e.g. a 1200 px list gives 300 px items. Returning
                // true accepts every params object, so the changed width is kept.
                override fun checkLayoutParams(lp: RecyclerView.LayoutParams?): Boolean {
                    // Allow only 4 item to be visible at a time
                    lp?.width = width / 4
                    return true
                }
            }.apply {
                // enable horizontal scrolling
                orientation = LinearLayoutManager.HORIZONTAL
            }

        // The adapter gets the text-below-image item type and the same callback as the frames, and
        // its list is assigned right after construction.
        relatedVideoList.adapter = RelatedVideoRecyclerViewAdapter(RELATED_VIDEO_TYPE_TEXT_BELOW_IMAGE, callback).apply {
            this.relatedVideos = relatedVideos
        }
        return endscreenView
    }


    /**
     * Expects parent to contain views with the ids relatedVideoImage and relatedVideoTitle; the
     * click listener goes on the whole frame, not only the image.
     */
    private fun fillRelatedVideoView(parent: ViewGroup, imageUrl: String, title: String, clickListener: View.OnClickListener) {
        val videoImage = parent.findViewById<ImageView>(R.id.relatedVideoImage)
        val videoTitle = parent.findViewById<TextView>(R.id.relatedVideoTitle)

        loadImage(imageUrl, videoImage)
        videoTitle.text = title

        parent.setOnClickListener(clickListener)
    }

    /**
     * Returns an AVVConfigUrl wrapping the video's configLink, or null when the video has no link.
     */
    override fun onRelatedVideoSelected(relatedVideo: AVVRelatedVideo): AVVPlayerConfigConvertible? {
        return when {
            relatedVideo.configLink != null -> relatedVideo.configLink?.let { AVVConfigUrl(it) }
            else -> null
        }
    }

    /**
     * Uses GONE so the container takes no space; does nothing when no countdown views have been
     * inflated.
     */
    override fun onCountdownNotAvailable() {
        hideCountdown()
    }

    override fun onCountdownStarted() {
        // Do nothing
    }

    /**
     * Integer division truncates, so 9500 ms shows 9 and 999 ms shows 0. The context comes from
     * the view itself, so nothing happens while no countdown text view exists.
     */
    override fun onCountdownTick(milliesUntilNextVideo: Long) {
        countdownTextView?.text = countdownTextView?.context?.getString(
            R.string.next_video_starts_in,
            (milliesUntilNextVideo / 1000).toInt().toString())
    }

    private fun hideCountdown() {
        countdownContainer?.visibility = View.GONE
    }
}
