/*
 * Fades a container's child views in and out by animating the container's alpha, toggled by taps
 * on the container and hidden again after showTimeDuration. One AnimatorSet is kept, and starting
 * a new fade cancels the previous one. The handler's queue holds the pending auto-hide: each fade
 * clears it, and a fade-in that is not locked posts it again when it ends. Whether the controls
 * count as shown depends on the first child alone. allowToShow gates toggle and show, and turning
 * it off cancels the fade and snaps the controls hidden.
 */
package ag.sportradar.avvplayer.player.controls

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.os.Handler
import android.view.View
import android.view.ViewGroup

/**
 * animationDuration applies to every fade; a showTimeDuration of zero or less turns the automatic
 * hide off completely.
 */
internal class AVVPlayerControlVisibility(
    private val view: ViewGroup,
    private val animationDuration: Long = 500,
    private val showTimeDuration: Long = 3000L
) {

    /**
     * The fade in progress, kept so that the next fade or allowToShow(false) can cancel it before
     * it ends.
     */
    private var animator: AnimatorSet? = null
    /**
     * This Handler uses the looper of the thread that builds the object, so delayed hides run
     * there; removeCallbacksAndMessages(null) drops every pending hide at once.
     */
    private val handler = Handler()
    /**
     * When false, toggle and show do nothing, but hide still fades visible controls out.
     */
    private var allowToShow: Boolean = true

    init {
        view.setOnClickListener {
            toggle()
        }
        // Schedules the first hide, so controls that are on screen at construction go away after
        // showTimeDuration.
        hideAfterDelay()
    }

    private fun setChildViewsGone() {
        for (i in 0 until view.childCount) {
            view.getChildAt(i).visibility = View.GONE
        }
    }

    private fun setChildViewsVisible() {
        for (i in 0 until view.childCount) {
            val childView = view.getChildAt(i)
            // Children that are already visible are skipped, so no layout pass is requested for
            // them.
            if (childView.visibility != View.VISIBLE) {
                childView.visibility = View.VISIBLE
                childView.requestLayout()
            }
        }
    }

    /**
     * Posting does not remove earlier posts; both fades clear the queue before they start, so
     * after any fade at most one hide is pending.
     */
    private fun hideAfterDelay() {
        if (showTimeDuration > 0) {
            handler.postDelayed({
                hide()
            }, showTimeDuration)
        }
    }

    fun toggle() {
        if (allowToShow) {
            // An empty container counts as hidden, so a tap starts a fade-in.
            if (areChildViewsVisible())
                animateFadeOut()
            else
                animateFadeIn(false)
        }
    }

    private fun areChildViewsVisible() = view.childCount > 0 && view.getChildAt(0).visibility == View.VISIBLE

    internal fun hide() {
        if (areChildViewsVisible())
            animateFadeOut()
    }

    fun show(lockVisible: Boolean) {
        if (allowToShow) {
            if (!areChildViewsVisible()) {
                animateFadeIn(lockVisible)
            } else {
                // The controls are already shown, so locking only cancels the pending auto-hide
                // and does not restart the fade.
                if (lockVisible) {
                    handler.removeCallbacksAndMessages(null)
                }
            }
        }
    }

    private fun animateFadeIn(lockVisible: Boolean) {
        // A cancelled Animator still calls onAnimationEnd on its listeners, so cancelling a
        // fade-out sets the children GONE here, and cancelling an unlocked fade-in posts a hide.
        animator?.cancel()
        animator = AnimatorSet().apply {
            duration = animationDuration
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animator: Animator) {
                    setChildViewsVisible()
                }

                override fun onAnimationEnd(animator: Animator) {
                    // A locked fade-in schedules no hide, so the controls stay until hide, toggle
                    // or allowToShow(false).
                    if (!lockVisible) {
                        hideAfterDelay()
                    }
                }

                override fun onAnimationCancel(animator: Animator) {}
                override fun onAnimationRepeat(animator: Animator) {}
            })
        }
        // Runs after the cancel above, so it also drops any hide that the cancelled fade-in posted
        // from its end callback.
        handler.removeCallbacksAndMessages(null)
        animator?.playTogether(createFadeInAnimator(view))
        animator?.start()
    }

    private fun animateFadeOut() {
        animator?.cancel()
        animator = AnimatorSet().apply {
            duration = animationDuration
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animator: Animator) {
                    // Makes every child visible, even though only the first child was checked, so
                    // the whole set fades out together.
                    setChildViewsVisible()
                }

                override fun onAnimationEnd(animator: Animator) {
                    // GONE is set only after alpha reaches 0, and the container keeps alpha 0 for
                    // the next fade-in.
                    setChildViewsGone()
                }

                override fun onAnimationCancel(animator: Animator) {}
                override fun onAnimationRepeat(animator: Animator) {}
            })
        }
        handler.removeCallbacksAndMessages(null)
        animator?.playTogether(createFadeOutAnimator(view))
        animator?.start()

    }

    private fun createFadeInAnimator(view: View): Animator {
        // The fade always starts at 0; interrupting a fade-out at alpha 0.4 jumps to 0 and then
        // rises.
        return ObjectAnimator.ofFloat(view, "alpha", 0f, 1f)
    }

    private fun createFadeOutAnimator(view: View): Animator {
        // The fade starts at the current alpha, so a fade-in cut off at 0.6 goes down smoothly
        // from 0.6 rather than jumping to 1.
        return ObjectAnimator.ofFloat(view, "alpha", view.alpha, 0f)
    }

    internal fun allowToShow(allow: Boolean) {
        allowToShow = allow
        if (!allowToShow) {
            if ((areChildViewsVisible() || animator?.isRunning == true || animator?.isStarted == true)) {
                handler.removeCallbacksAndMessages(null)
                animator?.cancel()
                if (areChildViewsVisible()) {
                    setChildViewsGone()
                    // The alpha is reset so the container is transparent, as the next fade-in
                    // expects.
                    view.alpha = 0f
                }
            }
        }
    }

    /**
     * This cancels no running fade and no pending hide, and it leaves allowToShow unchanged.
     */
    internal fun setChildViewsAndBackgroundGone() {
        for (i in 0 until view.childCount) {
            view.getChildAt(i).visibility = View.GONE
        }
        view.alpha = 0f
    }


}
