/*
 * Builds the home screen. On attach it logs a page impression, stores the user manager and re-runs
 * the plus-content setup whenever the app reports a user-state change. Once the view exists it
 * links the teaser pager to its line indicator, passes teaser ids to the news list as ids to
 * exclude, and follows the rally container's cut angle and depth to rotate the indicator and size
 * an anchor space. Video section visibility comes from an asynchronous plus-user check run on each
 * resume and each user change. All subscriptions share one CompositeDisposable that is cleared in
 * onDestroyView, and the teaser view is resumed and paused with the fragment.
 */
package cyvovio.wrc.ui.home

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.Space

import androidx.core.view.isVisible
import androidx.fragment.app.Fragment

import com.viewpagerindicator.LinePageIndicator

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import kotlin.math.roundToInt

import cyvovio.wrc.R
import cyvovio.wrc.analytics.AnalyticsProvider
import cyvovio.wrc.getApp
import cyvovio.wrc.ui.home.news.HomeNewsView
import cyvovio.wrc.ui.home.shop.HomeShopView
import cyvovio.wrc.ui.home.teaser.HomeTeaserView
import cyvovio.wrc.ui.home.video.HomeDailyVideos
import cyvovio.wrc.ui.home.video.HomeTopVideos
import cyvovio.wrc.ui.home.wrcplus.HomeWRCPlusView
import cyvovio.wrc.ui.user.UserManager
import cyvovio.wrc.ui.view.CutLayout
import cyvovio.wrc.ui.view.CutTopLayout

class HomeFragment : Fragment(R.layout.fragment_home) {
	/**
	 * Assigned in onAttach, so setupPlusContent must not run before the fragment is attached.
	 */
	private lateinit var userManager: UserManager

	/**
	 * Holds the subscriptions from onAttach, onViewCreated and every setupPlusContent call;
	 * clear() disposes them but leaves the container usable for later additions.
	 */
	private val compositeDisposable = CompositeDisposable()

	override fun onAttach(context: Context) {
		super.onAttach(context)

		context.getApp().analyticsManager.onPageImpression(AnalyticsProvider.Page.Home)

		userManager = context.getApp().userManager

		context.getApp().userStateChange
			.subscribe { setupPlusContent() }
			.also { compositeDisposable.add(it) }
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)

		// Binds the indicator to the pager inside the teaser view so it follows page changes.
		requireView().findViewById<LinePageIndicator>(R.id.teaserIndicator).let { indicator ->
			indicator.setViewPager(requireView().findViewById<HomeTeaserView>(R.id.teaserView).viewPager)
		}

		// On every teaser data change the indicator is redrawn and the teaser item ids are handed
		// to the news view.
		requireView().findViewById<HomeTeaserView>(R.id.teaserView).dataChangedObservable
			.subscribe { teasers ->
				requireView().findViewById<LinePageIndicator>(R.id.teaserIndicator).invalidate()
				requireView().findViewById<HomeNewsView>(R.id.newsView).excludeNewsIds = teasers.itemIds()
			}
			.also { compositeDisposable.add(it) }

		// The two type checks are independent, so a container of both types drives both handlers
		// and one of neither type drives none.
		requireView().findViewById<View>(R.id.rallyContainer).let { container ->
			if (container is CutTopLayout) {
				container.cutAngleObservable
					.subscribe { onCutAngleChanged(it) }
					.also { compositeDisposable.add(it) }
			}

			if (container is CutLayout) {
				container.depthObservable
					.subscribe { onCutDepthChanged(it) }
					.also { compositeDisposable.add(it) }
			}
		}

		// Starting visibility until the plus check resolves: only the daily videos are shown.
		requireView().findViewById<HomeWRCPlusView>(R.id.plusView).isVisible = false
		requireView().findViewById<HomeDailyVideos>(R.id.dailyVideosView).isVisible = true
		requireView().findViewById<HomeTopVideos>(R.id.topVideosView).isVisible = false
		requireView().findViewById<HomeWRCPlusView>(R.id.plusView).isVisible = false
		requireView().findViewById<HomeShopView>(R.id.shopItems).isVisible = false
	}

	override fun onResume() {
		super.onResume()

		// Runs on every resume, so visibility follows plus status changes made while the fragment
		// was paused.
		setupPlusContent()

		requireView().findViewById<HomeTeaserView>(R.id.teaserView).resume()
	}

	override fun onPause() {
		requireView().findViewById<HomeTeaserView>(R.id.teaserView).pause()

		super.onPause()
	}

	override fun onDestroyView() {
		compositeDisposable.clear()

		super.onDestroyView()
	}

	private fun onCutAngleChanged(angle: Float) {
		// Rotation is the negated angle, e.g. an angle of 4f gives a rotation of -4f.
		requireView().findViewById<LinePageIndicator>(R.id.teaserIndicator).rotation = -angle
	}

	private fun onCutDepthChanged(depth: Float) {
		// Safe calls make this a no-op when there is no view or no layout params; a depth of 12.6f
		// sets the width to 13.
		view?.findViewById<Space>(R.id.rallyContainerAnchor)?.apply {
			layoutParams?.width = depth.roundToInt()
		}
	}

	private fun setupPlusContent() {
		// The lookup runs on the io scheduler and the result is handled on the main thread; on
		// error isPlusUser is null, which fails the true check and takes the non-plus branch.
		userManager.isPlusUser()
			.subscribeOn(Schedulers.io())
			.observeOn(AndroidSchedulers.mainThread())
			.subscribe { isPlusUser, _ ->
				if (isPlusUser == true) {
					requireView().findViewById<HomeWRCPlusView>(R.id.plusView).isVisible = false
					requireView().findViewById<HomeDailyVideos>(R.id.dailyVideosView).isVisible = true
					requireView().findViewById<HomeTopVideos>(R.id.topVideosView).isVisible = true
				} else {
					// Non-plus users and failed lookups get the daily videos without the top
					// videos.
					requireView().findViewById<HomeWRCPlusView>(R.id.plusView).isVisible = false
					requireView().findViewById<HomeDailyVideos>(R.id.dailyVideosView).isVisible = true
					requireView().findViewById<HomeTopVideos>(R.id.topVideosView).isVisible = false
				}
			}
			.also { compositeDisposable.add(it) }
	}
}
