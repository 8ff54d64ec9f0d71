/*
 * Inflates a block with privacy and terms links. On attach it underlines both links and sets
 * clicks that close the user screen without animation, then open a web view fragment keyed
 * "privacy" or "terms". The clicks cast context to MainActivity, so a view hosted anywhere else
 * throws ClassCastException when tapped.
 */
package cyvovio.wrc.ui.home.wrcplus

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.TextView
import cyvovio.wrc.R
import cyvovio.wrc.ui.MainActivity
import cyvovio.wrc.underline

class SubscriptionInfoView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    init {
        LayoutInflater.from(context).inflate(R.layout.subscription_info, this, true)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        findViewById<TextView>(R.id.private_policy).apply { underline() }
        findViewById<TextView>(R.id.terms).apply { underline() }
        // Listeners are set in onAttachedToWindow, so each reattach replaces them and applies the
        // underline again.
        findViewById<TextView>(R.id.private_policy).setOnClickListener {
            (context as MainActivity).closeUserWithoutAnim()
            (context as MainActivity).webViewManager.createWebViewFragmentFromConfigAndShowIt("privacy")
        }
        findViewById<TextView>(R.id.terms).setOnClickListener {
            (context as MainActivity).closeUserWithoutAnim()
            (context as MainActivity).webViewManager.createWebViewFragmentFromConfigAndShowIt("terms")
        }
    }

}
