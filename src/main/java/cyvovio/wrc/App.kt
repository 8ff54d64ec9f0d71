/*
 * The Application owns the app-wide managers, each built on first use. It also owns the subjects
 * through which screens pass user actions and events to each other, such as list clicks, deep
 * links, user state and EPG details. At start it sets up the user provider. It then counts started
 * activities to tell analytics when the app enters the foreground and the background.
 */
package cyvovio.wrc

import android.app.Activity
import android.app.Application
import android.os.Bundle

import com.android.billingclient.api.SkuDetails

import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject

import cyvovio.wrc.analytics.AnalyticsManager
import cyvovio.wrc.config.ConfigManager
import cyvovio.wrc.io.pojo.DeepLinkEvent
import cyvovio.wrc.io.pojo.Epg
import cyvovio.wrc.io.pojo.News
import cyvovio.wrc.io.pojo.TeaserFeed
import cyvovio.wrc.io.pojo.Video
import cyvovio.wrc.ui.push.PushNotificationsManager
import cyvovio.wrc.ui.settings.SettingsManager
import cyvovio.wrc.ui.user.UserManager

internal class App : Application() {

    /**
     * These are lazy: userManager is built in onCreate and analyticsManager on the first started
     * activity, and each other manager only when some code first reads it.
     */
    val settingsManager by lazy { SettingsManager(this) }
    val configManager by lazy { ConfigManager(this) }
    val analyticsManager by lazy { AnalyticsManager(this) }
    val userManager by lazy { UserManager(this) }
    val pushNotificationsManager by lazy { PushNotificationsManager(this) }

    /**
     * A PublishSubject passes an event only to subscribers present when it is emitted, so a screen
     * that subscribes later misses earlier events.
     */
    val userStateChange: PublishSubject<Any> = PublishSubject.create()
    val deepLinkEvents: PublishSubject<DeepLinkEvent> = PublishSubject.create()
    val videoItemClick: PublishSubject<Video> = PublishSubject.create()
    val newsItemClick: PublishSubject<News.ItemsFeed.Item> = PublishSubject.create()
    val teaserButtonClick: PublishSubject<TeaserFeed.Item> = PublishSubject.create()
    val purchaseItemClick: PublishSubject<SkuDetails> = PublishSubject.create()
    val epgItemClick: PublishSubject<Epg.Asset> = PublishSubject.create()
    val epgAssetReminder: PublishSubject<Epg.Asset> = PublishSubject.create()
    /**
     * A BehaviorSubject replays its latest Epg to each new subscriber, so a details screen opened
     * after the value was set still receives it.
     */
    val epgDetails: BehaviorSubject<Epg> = BehaviorSubject.create()

    override fun onCreate() {
        super.onCreate()
        userManager.initProvider()
        // The app is in the foreground while one of its activities is started
        registerActivityLifecycleCallbacks(object : ActivityLifecycleCallbacks {
            private var started = 0

            override fun onActivityStarted(activity: Activity) {
                // Moving from activity A to activity B starts B before A stops, so the count goes
                // 1, 2, 1 and no background event fires between the two screens.
                if (started++ == 0) analyticsManager.onAppEnterForeground()
            }

            override fun onActivityStopped(activity: Activity) {
                if (--started == 0) analyticsManager.onAppEnterBackground()
            }

            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
            override fun onActivityResumed(activity: Activity) {}
            override fun onActivityPaused(activity: Activity) {}
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
            override fun onActivityDestroyed(activity: Activity) {}
        })
    }
}
