/*
 * Wraps one ObjectAnimator that moves the view's translationY, over 500 ms, between its value at
 * construction and displayHeight. start plays toward displayHeight and reverse plays back. Both
 * refuse and return false while a run is in progress, so callers can tell whether their request
 * took effect. During each run an optional listener gets a start event and a slide offset on every
 * frame.
 */
package cyvovio.wrc.ui.menu.expanded

import android.animation.Animator
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.view.View

import androidx.core.view.animation.PathInterpolatorCompat

class ExpandedMenuAnimation(view: View, displayHeight: Float)
    : Animator.AnimatorListener, ValueAnimator.AnimatorUpdateListener {
    private val animator: ObjectAnimator = ObjectAnimator.ofFloat(view,
              "translationY",
              view.translationY,
              displayHeight)
        .apply {
            // Control points (0,0) and (1,0) make the motion begin slowly and speed up toward the
            // end.
            interpolator = PathInterpolatorCompat.create(0f,0f,1f,0f)
            duration = 500
            addListener(this@ExpandedMenuAnimation)
            addUpdateListener(this@ExpandedMenuAnimation)
        }

    fun start(): Boolean {
        return if (!animator.isRunning) {
            animator.start()
            true
        } else {
            false
        }
    }

    fun reverse(): Boolean {
        return if (!animator.isRunning) {
            animator.reverse()
            true
        } else {
            false
        }
    }

    override fun onAnimationRepeat(animation: Animator) { }

    override fun onAnimationEnd(animation: Animator) { }

    override fun onAnimationCancel(animation: Animator) { }

    override fun onAnimationStart(animation: Animator) { slideListener?.onMenuSlideStart() }

    override fun onAnimationUpdate(animation: ValueAnimator) {
        // The offset is 1 at the starting translationY and 0 at displayHeight, so it falls during
        // start and rises during reverse.
        slideListener?.onMenuSlide(1f - animation.animatedFraction)
    }

    private var slideListener: ExpandedMenuView.MenuSlideListener? = null
    fun setSlideListener(l: ExpandedMenuView.MenuSlideListener) {
        slideListener = l
    }
}
