/*
 * Shows the settings layout and reports a Settings page impression to analytics each time the
 * fragment attaches to its host.
 */
package cyvovio.wrc.ui.settings

import android.content.Context

import androidx.fragment.app.Fragment

import cyvovio.wrc.R
import cyvovio.wrc.analytics.AnalyticsProvider
import cyvovio.wrc.app

/** The menu's Settings screen: the push notification channels (PushNotificationsView). */
class SettingsFragment : Fragment(R.layout.fragment_settings) {

    override fun onAttach(context: Context) {
        super.onAttach(context)
        context.app.analyticsManager.onPageImpression(AnalyticsProvider.Page.Settings)
    }
}
