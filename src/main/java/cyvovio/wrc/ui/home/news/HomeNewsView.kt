/*
 * A horizontally scrolling strip that fetches a news list each time it is attached to a window and
 * passes it to HomeNewsAdapter. The fetch reads the config, builds a request, sends it with
 * HttpManager and parses the reply on an IO thread. The result comes back on the main thread,
 * which then fills the adapter or shows the error view. The subscription lives in disposables,
 * which are cleared on detach so a late reply is dropped.
 */
package cyvovio.wrc.ui.home.news

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.home_news_view.view.*

import cyvovio.wrc.R
import cyvovio.wrc.app
import cyvovio.wrc.io.network.HttpManager
import cyvovio.wrc.io.network.RequestPackage
import cyvovio.wrc.io.parser.json.NewsListParser
import cyvovio.wrc.io.pojo.News

class HomeNewsView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : FrameLayout(context, attrs, defStyleAttr) {

    private val adapter = HomeNewsAdapter()
    private val disposables = CompositeDisposable()

    var excludeNewsIds: List<Int> = listOf()
        set(value) {
            field = value
            // The adapter re-filters at once, even before any news has loaded, and again when
            // loading finishes.
            adapter.excludeNewsIds = field
        }

    init {
        LayoutInflater.from(context).inflate(R.layout.home_news_view, this, true)
        recyclerView.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        recyclerView.adapter = adapter
        errorView.setTextColor(Color.BLACK)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        // Skips the network load inside the layout editor preview.
        if (isInEditMode) {
            return
        }

        loadNews()
    }

    private fun loadNews() {
        loadingProgress.show()

        // Builds a POST request to the config's "news_list" URL. The JSON body is made from the
        // current language's news value and the fixed arguments 1 and 20.
        val disposable = context.app.configManager.config().map {
            val url = it.url("news_list")
            val language = it.languages.get()
            RequestPackage(url).apply {
                method = RequestPackage.Method.POST
                header["Content-Type"] = "application/json"
                body = News.createRequestBody(
                        language.news,
                        1,
                        20
                )
            }
        }.flatMap {
            HttpManager(it, context).get()
        }.map {
            NewsListParser().parse(it)
        }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { data, error ->
                    when {
                        error != null -> errorView.show(error)
                        data == null -> errorView.show()
                        else -> {
                            // Exclusions are set again before the news, so the list that gets
                            // drawn is filtered with the latest ids.
                            adapter.excludeNewsIds = excludeNewsIds
                            // A reply with null items leaves the strip empty without showing the
                            // error view.
                            adapter.news = data.items ?: listOf()
                            errorView.hide()
                        }
                    }

                    loadingProgress.hide()
                }

        disposables.add(disposable)
    }


    override fun onDetachedFromWindow() {
        // Clearing disposes the pending load so its callback won't touch these views after detach.
        // Unlike dispose, clear lets the set be reused when the view attaches again.
        disposables.clear()
        super.onDetachedFromWindow()
    }
}
