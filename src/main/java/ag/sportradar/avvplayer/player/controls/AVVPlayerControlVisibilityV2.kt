/*
 * Fades a single controls container in and out, toggled by taps on a separate view and hidden
 * again after showTimeDuration. One AnimatorSet is kept, and each new fade cancels the previous
 * one. The handler's queue holds the pending auto-hide: each fade clears it, and a fade-in that is
 * not locked posts it again. The container's own visibility decides whether controls count as
 * shown. A listener is told the new state when each fade starts and when the listener is assigned.
 * Unlike the first class, nothing here gates show or toggle.
 */
package ag.sportradar.avvplayer.player.controls

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.os.Handler
import android.view.View
import android.view.ViewGroup

/**
 * toggleView is used only to receive the click listener and is not stored.
 */
class AVVPlayerControlVisibilityV2(
    toggleView: ViewGroup,
    private val controlsContainerView: ViewGroup,
    private val animationDuration: Long = 500,
    private val showTimeDuration: Long = 3000L
) {

    private var animator: AnimatorSet? = null
    /**
     * Assigning a listener reports the current state right away, so the new listener starts in
     * sync.
     */
    var visibilityChangeListener: ControlVisibilityListener? = null
        set(value) {
            field = value
            field?.onVisibilityChanged(areControlsVisible())
        }
    private val handler = Handler()

    init {
        toggleView.setOnClickListener {
            toggle()
        }
        hideAfterDelay() //this will hide the controls initially
    }

    private fun setControlViewGone() {
        controlsContainerView.visibility = View.GONE

    }

    private fun setChildViewsVisible() {
        if (controlsContainerView.visibility != View.VISIBLE) {
            controlsContainerView.visibility = View.VISIBLE
            controlsContainerView.requestLayout()
        }
    }

    /**
     * This is public, and each call adds another post; repeated calls stack hides until the next
     * fade clears the queue.
     */
    fun hideAfterDelay() {
        if (showTimeDuration > 0) {
            handler.postDelayed({
                hide()
            }, showTimeDuration)
        }
    }

    fun toggle() {
        //if controls actually on the screen:
        if (areControlsVisible())
            animateFadeOut()
        else
        //if controls are not on the screen (they could be not on the screen due an animation cancellation)
            animateFadeIn(lockVisible = false)
    }

    /**
     * The container stays VISIBLE until a fade-out ends, so toggling during a fade-out starts a
     * new fade-out from the current alpha instead of fading back in.
     */
    private fun areControlsVisible() = controlsContainerView.visibility == View.VISIBLE

    internal fun hide() {
        if (areControlsVisible())
            animateFadeOut()
    }

    /**
     * A locked show on controls that are already visible only cancels the pending hide.
     */
    fun show(lockVisible: Boolean) {

        if (!areControlsVisible()) {
            animateFadeIn(lockVisible)
        } else {
            if (lockVisible) {
                handler.removeCallbacksAndMessages(null)
            }
        }
    }

    private fun animateFadeIn(lockVisible: Boolean) {
        animator?.cancel()
        animator = AnimatorSet().apply {
            duration = animationDuration
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animator: Animator) {
                    // The listener is told about the change at the start of the fade, while alpha
                    // is still close to 0.
                    visibilityChangeListener?.onVisibilityChanged(true)
                    setChildViewsVisible()
                }

                override fun onAnimationEnd(animator: Animator) {
                    if (!lockVisible) {
                        hideAfterDelay()
                    }
                }

                override fun onAnimationCancel(animator: Animator) {}
                override fun onAnimationRepeat(animator: Animator) {}
            })
        }
        handler.removeCallbacksAndMessages(null)
        animator?.playTogether(createFadeInAnimator(controlsContainerView))
        animator?.start()
    }

    private fun animateFadeOut() {
        animator?.cancel()
        animator = AnimatorSet().apply {
            duration = animationDuration
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animator: Animator) {
                    // The listener gets false at once, but the container stays VISIBLE and
                    // clickable until the fade ends.
                    visibilityChangeListener?.onVisibilityChanged(false)
                    setChildViewsVisible()
                }

                override fun onAnimationEnd(animator: Animator) {
                    // The container becomes GONE only once alpha reaches 0, and its alpha stays 0
                    // for the next fade-in.
                    setControlViewGone()
                }

                override fun onAnimationCancel(animator: Animator) {}
                override fun onAnimationRepeat(animator: Animator) {}
            })
        }
        handler.removeCallbacksAndMessages(null)
        animator?.playTogether(createFadeOutAnimator(controlsContainerView))
        animator?.start()

    }

    private fun createFadeInAnimator(view: View): Animator {
        // The fade always starts at 0, whatever alpha an interrupted fade-out left behind.
        return ObjectAnimator.ofFloat(view, "alpha", 0f, 1f)
    }

    private fun createFadeOutAnimator(view: View): Animator {
        // The fade starts at the current alpha, so a fade-in cut off halfway fades out smoothly.
        return ObjectAnimator.ofFloat(view, "alpha", view.alpha, 0f)
    }


    /**
     * Despite its name, this still runs the full animationDuration fade, the same as hide.
     */
    fun hideControlImmediately() {
        if (areControlsVisible()) {
            animateFadeOut()
        }
    }

    interface ControlVisibilityListener {
        fun onVisibilityChanged(visible: Boolean)
    }

}
