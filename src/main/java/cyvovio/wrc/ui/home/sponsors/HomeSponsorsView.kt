/*
 * Shows sponsor logos that load themselves when the view is attached to a window. The sponsor_list
 * URL comes from the app configuration, and the list is downloaded and parsed on the io scheduler.
 * On the main thread the images go to the adapter and the progress indicator is hidden. Detaching
 * clears the pending subscription, so a late result never reaches a detached view.
 */
package cyvovio.wrc.ui.home.sponsors

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.home_sponsors_view.view.*

import cyvovio.wrc.R
import cyvovio.wrc.app
import cyvovio.wrc.isTablet
import cyvovio.wrc.io.network.HttpManager
import cyvovio.wrc.io.network.RequestPackage
import cyvovio.wrc.io.parser.json.SponsorListParser

class HomeSponsorsView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr) {

    private val disposables = CompositeDisposable()

    private val adapter = HomeSponsorsAdapter()

    init {
        LayoutInflater.from(context).inflate(R.layout.home_sponsors_view, this, true)

        // Tablets scroll the logos in one horizontal row, while other devices show a grid four
        // columns wide.
        if (context.isTablet) {
            recyclerView.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        } else {
            recyclerView.layoutManager = GridLayoutManager(context, 4)
        }

        recyclerView.adapter = adapter
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // The layout editor preview skips the network load.
        if (isInEditMode) {
            return
        }

        loadSponsors()
    }

    private fun loadSponsors() {
        loadingProgress.show()
        val disposable = context.app.configManager.config()
                .map { it.url("sponsor_list") }
                .map { RequestPackage(it) }
                .flatMap { HttpManager(it, context).get() }
                .map { SponsorListParser().parse(it) }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { data, _ ->
                    if (data != null) {
                        val images = data.imageList ?: listOf()

                        // Narrows the grid to the logo count so that a few logos fill the width;
                        // for example, 3 logos give a spanCount of 3. On tablets the cast yields
                        // null, so the horizontal layout is left unchanged.
                        if (images.isNotEmpty() && images.size < 4) {
                            (recyclerView.layoutManager as? GridLayoutManager)?.spanCount = images.size
                        }

                        adapter.images = images
                    }

                    // This runs whether or not data arrived, so a failed request does not leave
                    // the spinner showing.
                    loadingProgress.hide()
                }

        disposables.add(disposable)
    }

    override fun onDetachedFromWindow() {
        // clear disposes the subscription but keeps the container usable, so attaching again can
        // start a new load.
        disposables.clear()
        super.onDetachedFromWindow()
    }
}
