/*
 * A frame that, while its lifecycle owner is started, follows the app's userStateChange stream and
 * shows either details or login in userFragmentContainer, based on userManager.isLoggedIn. It must
 * be registered as a lifecycle observer for the start and stop callbacks to run. Subscriptions
 * collect in cd.
 */
package cyvovio.wrc.ui.user

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import cyvovio.wrc.R
import cyvovio.wrc.getApp

class UserView @JvmOverloads constructor(context: Context,
                                         attrs: AttributeSet? = null,
                                         defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr), LifecycleObserver {

    val close: View by lazy { findViewById<View>(com.worldrx.R.id.close) }

    /**
     * Null until the first result, so the first check always commits a fragment; after that, only
     * a change does.
     */
    private var loggedIn: Boolean? = null
    private val cd = CompositeDisposable()

    init {
        View.inflate(context, R.layout.user_view, this)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    private fun onActivityStart() {
        cd.add(context.getApp().userStateChange.subscribe {
            updateView()
        })
        // The direct call shows the current state at start without waiting for a stream event.
        updateView()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    private fun onActivityStop() {
        // clear disposes the pending checks and the stream subscription but leaves cd usable on
        // the next start.
        cd.clear()
    }

    fun updateView() {
        // The check runs on the io scheduler and its result is handled on the main thread. A true
        // result shows details; anything else, including an error, shows login.
        val disposable = context.getApp().userManager.isLoggedIn()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { isLoggedIn, _ ->
                if (loggedIn == null || loggedIn != isLoggedIn) {
                    if (isLoggedIn == true) {
                        loggedIn = true
                        (context as AppCompatActivity).supportFragmentManager.beginTransaction().replace(R.id.userFragmentContainer, UserDetailsFragment()).commit()
                    } else {
                        loggedIn = false
                        (context as AppCompatActivity).supportFragmentManager.beginTransaction().replace(R.id.userFragmentContainer, UserLoginFragment()).commit()
                    }
                }
            }
        cd.add(disposable)
    }
}
