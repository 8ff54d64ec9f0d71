package cyvovio.wrc.ui.wrcplus

import android.content.Context

import androidx.fragment.app.Fragment

import cyvovio.wrc.R
import cyvovio.wrc.analytics.AnalyticsProvider
import cyvovio.wrc.getApp

// Menu Info: the WRC+ products and benefits with the subscription terms
class InfoFragment : Fragment(R.layout.fragment_info) {

	override fun onAttach(context: Context) {
		super.onAttach(context)

		context.getApp().analyticsManager.onPageImpression(AnalyticsProvider.Page.Info)
	}
}
