/*
 * Settings panel that shows one checkbox row per push channel (news, video, live), loads the
 * current subscriptions when attached, and sends each checkbox change to the push notifications
 * manager. Each row carries its Push.Channel in the view tag, and subscriptions are matched
 * against it by id. Requests run on the io scheduler and deliver results on the main thread. They
 * are collected in disposables, which are cleared on detach, so results that arrive afterwards are
 * dropped.
 */
package cyvovio.wrc.ui.settings.push

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.CheckBox
import android.widget.FrameLayout

import androidx.core.view.children

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.plusAssign
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.push_noticications_view.view.*
import kotlinx.android.synthetic.main.push_notifications_channel.view.*

import cyvovio.wrc.R
import cyvovio.wrc.config.Push
import cyvovio.wrc.getApp

class PushNotificationsView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr) {
	private val disposables = CompositeDisposable()
	private val pushNotificationsManager = context.getApp().pushNotificationsManager

	init {
		LayoutInflater.from(context).inflate(R.layout.push_noticications_view, this, true)
	}

	override fun onAttachedToWindow() {
		super.onAttachedToWindow()
		// Rows are rebuilt on every attach, so reattaching does not duplicate them.
		channels.removeAllViews()

		listOf(Push.Channel.NEWS, Push.Channel.VIDEO, Push.Channel.LIVE).forEach {
			channels.addView(createChannelView(it))
		}

		updateChannelCheckBoxes()
	}

	override fun onDetachedFromWindow() {
		disposables.clear()
		super.onDetachedFromWindow()
	}

	private fun createChannelView(channel: Push.Channel): View {
		val view = LayoutInflater.from(context).inflate(R.layout.push_notifications_channel, channels, false)
		view.description.setText(channel.description)
		view.checkbox.setText(channel.title)
		// updateChannelCheckBoxes casts this tag back to Push.Channel to match subscriptions.
		view.tag = channel
		return view
	}

	private fun updateChannelCheckBoxes() {
		loading(true)
		disposables += pushNotificationsManager.getSubscribedChannels()
				.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
				.subscribe { subscribedChannels, throwable ->
					loading(false)
					// A null list means the request failed, and the error view shows the
					// throwable.
					if (subscribedChannels != null) {
						channels.children.forEach {
							val channel = it.tag as Push.Channel
							// A row counts as subscribed if any returned channel has the same id.
							val isSubscribed = subscribedChannels.find { it.id == channel.id } != null
							val checkBox = it.checkbox
							changeChecked(channel, checkBox, isSubscribed)
						}
					} else {
						errorView.show(throwable)
					}
				}
	}

	private fun changeChecked(channel: Push.Channel, checkBox: CheckBox, checked: Boolean) {
		// The listener is removed first so that setting the state from code does not send a
		// subscription request.
		checkBox.setOnCheckedChangeListener(null)
		checkBox.isChecked = checked
		checkBox.setOnCheckedChangeListener { _, isChecked ->
			loading(true)
			disposables += pushNotificationsManager.changeSubscription(channel, isChecked)
					.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
					.subscribe { success, _ ->
						loading(false)
						// A false or null result (null on error) puts the box back to its previous
						// state, and the listener stays quiet during the revert, so no second
						// request follows.
						if (success != true) {
							changeChecked(channel, checkBox, !isChecked)
						}
					}
		}
	}

	/**
	 * Showing the spinner also hides the error view, while hiding it leaves the error view as it
	 * is.
	 */
	private fun loading(l: Boolean) {
		loadingView.visibility = if (l) View.VISIBLE else View.GONE
		if (l) {
			errorView.visibility = View.GONE
			loadingView.visibility = View.VISIBLE
		} else {
			loadingView.visibility = View.GONE
		}
	}
}
