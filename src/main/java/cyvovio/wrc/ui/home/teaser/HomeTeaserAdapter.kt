/*
 * Builds ViewPager pages for teaser items. Each page shows a title and an optional subtitle, plus
 * an action label when the item has a link. Its background image fades out once a muted, looping
 * background video is ready. Tapping a page pushes the item into the app's teaserButtonClick
 * stream and reports it to analytics. Because getItemPosition returns POSITION_NONE, every
 * notifyDataSetChanged, including the one in resume, destroys and rebuilds all pages.
 */
package cyvovio.wrc.ui.home.teaser

import android.animation.Animator
import android.animation.ObjectAnimator
import android.media.AudioManager
import android.net.Uri
import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.VideoView

import androidx.viewpager.widget.PagerAdapter

import com.squareup.picasso.Picasso

import cyvovio.wrc.R
import cyvovio.wrc.app
import cyvovio.wrc.io.pojo.TeaserFeed

class HomeTeaserAdapter : PagerAdapter() {

    var items = listOf<TeaserFeed.Item>()
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val view = LayoutInflater.from(container.context).inflate(R.layout.home_teaser_item, container, false)

        val image = view.findViewById<ImageView>(R.id.image)
        val titleContainer = view.findViewById<View>(R.id.titleContainer)
        val title = view.findViewById<TextView>(com.worldrx.R.id.title)
        val description = view.findViewById<TextView>(com.worldrx.R.id.description)
        val actionContainer = view.findViewById<View>(R.id.actionContainer)
        val actionIcon = view.findViewById<ImageView>(R.id.actionIcon)
        val actionText = view.findViewById<TextView>(R.id.actionText)
        val videoView = view.findViewById<VideoView>(R.id.videoView)

        val item = items[position]

        title.text = item.title

        if (item.subtitle.isNullOrEmpty()) {
            description.visibility = View.GONE
        } else {
            description.visibility = View.VISIBLE
            description.text = item.subtitle
        }

        if (item.link != null) {
            // An icon value of "play" selects the video icon and any other value selects the news
            // icon. The label falls back to the read_more string when the item has no button text.
            actionIcon.setImageResource(if (item.icon == "play") R.drawable.ic_videos else R.drawable.ic_news)
            actionText.text = item.button?.text ?: container.resources.getString(R.string.read_more)
            actionContainer.visibility = View.VISIBLE
        } else {
            actionContainer.visibility = View.GONE
        }

        view.setOnClickListener {
            it.context.app.teaserButtonClick.onNext(item)
            it.context.app.analyticsManager.onTeaserItemClick(item)
        }

        Picasso.get().load(item.image._1920x1080).into(image)

        // If parsing throws, videoUri stays null, and the page shows only the still image.
        val videoUri = try {
            Uri.parse(item.video)
        } catch (ex: Exception) {
            null
        }

        if (videoUri != null) {
            videoView.visibility = View.VISIBLE
            // The still image stays opaque on top of the video until playback is prepared, which
            // hides the loading time.
            image.visibility = View.VISIBLE
            image.alpha = 1f

            videoView.stopPlayback()

            // From API 26, AUDIOFOCUS_NONE keeps the muted video from requesting audio focus away
            // from other playback.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                videoView.setAudioFocusRequest(AudioManager.AUDIOFOCUS_NONE)
            }
            videoView.setVideoURI(videoUri)
            // Returning true marks the error as handled, so VideoView shows no error dialog and
            // the still image remains.
            videoView.setOnErrorListener { _, _, _ -> true }
            videoView.setOnPreparedListener { mp ->
                mp.isLooping = true
                mp.setVolume(0f, 0f)

                // Fades the still image out over 2000 ms. At the end it is hidden and its alpha is
                // reset to 1.
                val animator = ObjectAnimator.ofFloat(image, View.ALPHA, 1f, 0f)
                animator.duration = 2000
                animator.addListener(object : Animator.AnimatorListener {
                    override fun onAnimationEnd(animation: Animator) {
                        image.visibility = View.GONE
                        image.alpha = 1f
                    }

                    override fun onAnimationCancel(animation: Animator) {
                    }

                    override fun onAnimationRepeat(animation: Animator) {
                    }

                    override fun onAnimationStart(animation: Animator) {
                    }
                })
                animator.start()

                // Stretch the video so it fills the view without letterboxing
                val videoProportion = mp.videoWidth.toFloat() / mp.videoHeight.toFloat()
                val viewProportion = videoView.width.toFloat() / videoView.height.toFloat()
                // For example, a 16:9 video (1.78) in a 4:3 view (1.33) gives a scale of 1.33, so
                // the view is widened with scaleX. A video narrower than the view gives a scale
                // below 1, and scaleY is set to 1/scale instead.
                val scale = videoProportion / viewProportion
                try {
                    if (scale >= 1f) {
                        videoView.scaleX = scale
                    } else {
                        videoView.scaleY = 1 / scale
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            videoView.start()
        } else {
            videoView.stopPlayback()
            videoView.visibility = View.GONE
            image.visibility = View.VISIBLE
            image.alpha = 1f
        }

        container.addView(view)

        return view
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        // The page object is the root view that instantiateItem returned, which is also why
        // isViewFromObject compares the two directly.
        container.removeView(`object` as View)
    }

    override fun isViewFromObject(view: View, `object`: Any): Boolean = view == `object`

    override fun getCount(): Int = items.size

    fun pause() {
    }

    fun resume() {
        // Rebuilding every page restarts each page's video, because instantiateItem starts
        // playback afresh.
        notifyDataSetChanged()
    }

    override fun getItemPosition(`object`: Any): Int {
        return PagerAdapter.POSITION_NONE
    }
}
