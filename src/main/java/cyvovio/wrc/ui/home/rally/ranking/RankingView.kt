/*
 * Shows a ranking table for one calendar item. When attached, it fetches the app config, then
 * downloads rally results for the event id in cal, and fills a header plus one inflated row per
 * rank. Both calls run on the io scheduler and deliver on the main thread, toggling the progress
 * bar and error view. Every subscription goes into one CompositeDisposable that is cleared on
 * detach, which also stops the 30-second refresh loop used while the status is "live". A button
 * below the table is shown only when cal is set, and its deep-link target depends on the item's
 * status.
 */
package cyvovio.wrc.ui.home.rally.ranking

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.widget.ContentLoadingProgressBar
import com.squareup.picasso.Picasso
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit
import cyvovio.wrc.R
import cyvovio.wrc.WRLog
import cyvovio.wrc.app
import cyvovio.wrc.config.Menu
import cyvovio.wrc.io.network.HttpManager
import cyvovio.wrc.io.network.RequestPackage
import cyvovio.wrc.io.parser.json.WRXRallyDataParser
import cyvovio.wrc.io.pojo.Calendar
import cyvovio.wrc.io.pojo.Config
import cyvovio.wrc.io.pojo.DeepLinkEvent
import cyvovio.wrc.ui.base.ErrorView

//##################################################
// RankingView
//##################################################
class RankingView : FrameLayout {
	/**
	 * Holds the pending config, results and timer subscriptions; clearing it on detach keeps
	 * callbacks from touching views afterwards.
	 */
	private val cd = CompositeDisposable()
	/**
	 * Set from the config in onConfigLoaded, which always runs before any row is built, since rows
	 * only come from a results request made after the config arrived.
	 */
	private var flagsUrl = ""
	/**
	 * Must be set before the view is attached: onAttachedToWindow reads it for the event id and
	 * the button; null gives id -1 and a hidden button.
	 */
	var cal: Calendar.Item? = null

	//##################################################
	// CONSTRUCTORS
	//##################################################
	constructor(context: Context) : this(context, null, 0)
	constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
	/**
	 * Inflating with attachToRoot true puts ranking_view's children directly under this
	 * FrameLayout, which is why the plain findViewById calls below find them.
	 */
	constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
		LayoutInflater.from(context).inflate(R.layout.ranking_view, this, true)
	}
    
	/**
	 * Each attach starts over: old rows are removed, the error is hidden, then the load chain and
	 * the button are rebuilt from the current cal.
	 */
	override fun onAttachedToWindow() {
		super.onAttachedToWindow()
		//-- init views
		findViewById<LinearLayout>(R.id.tableContent).removeAllViews()
		//-- errorView
		val ev = findViewById<ErrorView>(R.id.errorView)
		ev.hide()
		//-- load config/data
		loadData()
		//-- create action button
		createActionButton()
	}
    
	/**
	 * clear(), unlike dispose(), leaves the CompositeDisposable usable, so a later attach can add
	 * new subscriptions to it.
	 */
	override fun onDetachedFromWindow() {
		//-- clear compositedisposable
		cd.clear()
		//--
		super.onDetachedFromWindow()
	}


	/**
	 * Live leads to live timing, Post to results, and Pre, Postponed and Cancelled to standings;
	 * any other status leaves the button visible with its layout text and sets no listener. Each
	 * listener reads the label at click time, logs it to analytics, then emits a deep-link event.
	 */
	private fun createActionButton() {
		val c = cal
		c?.let {
			//-- get button view
			val button = findViewById<LinearLayout>(R.id.button)
			button.visibility = View.VISIBLE
			//--add an onclick-listener
			when(it.status.type()){
				Calendar.Item.Status.Type.Live -> {
					findViewById<TextView>(R.id.buttonText).setText(R.string.go_to_live_timing)
					button.setOnClickListener { v ->
						val ctx = v.context
						val app = ctx.app
						val txt = findViewById<TextView>(R.id.buttonText).text.toString()
						app.analyticsManager.onCalendarRankingButtonClick(txt)
						app.deepLinkEvents.onNext(DeepLinkEvent(Menu.Item.LiveTiming))
					}
				}
				Calendar.Item.Status.Type.Post -> {
					findViewById<TextView>(R.id.buttonText).setText(R.string.go_to_results)
					button.setOnClickListener { v ->
						val ctx = v.context
						val app = ctx.app
						val txt = findViewById<TextView>(R.id.buttonText).text.toString()
						app.analyticsManager.onCalendarRankingButtonClick(txt)
						app.deepLinkEvents.onNext(DeepLinkEvent(Menu.Item.Results))
					}
				}
				Calendar.Item.Status.Type.Pre -> {
					findViewById<TextView>(R.id.buttonText).setText(R.string.go_to_standings)
					button.setOnClickListener { v ->
						val ctx = v.context
						val app = ctx.app
						val txt = findViewById<TextView>(R.id.buttonText).text.toString()
						app.analyticsManager.onCalendarRankingButtonClick(txt)
						app.deepLinkEvents.onNext(DeepLinkEvent(Menu.Item.ChampionshipStanding))
					}
				}
				Calendar.Item.Status.Type.Postponed -> {
					findViewById<TextView>(R.id.buttonText).setText(R.string.go_to_standings)
					button.setOnClickListener { v ->
						val ctx = v.context
						val app = ctx.app
						val txt = findViewById<TextView>(R.id.buttonText).text.toString()
						app.analyticsManager.onCalendarRankingButtonClick(txt)
						app.deepLinkEvents.onNext(DeepLinkEvent(Menu.Item.ChampionshipStanding))
					}
				}
				Calendar.Item.Status.Type.Cancelled -> {
					findViewById<TextView>(R.id.buttonText).setText(R.string.go_to_standings)
					button.setOnClickListener { v ->
						val ctx = v.context
						val app = ctx.app
						val txt = findViewById<TextView>(R.id.buttonText).text.toString()
						app.analyticsManager.onCalendarRankingButtonClick(txt)
						app.deepLinkEvents.onNext(DeepLinkEvent(Menu.Item.ChampionshipStanding))
					}
				}
				else -> {}
			}
		} ?: run {
			//-- hide button
			findViewById<LinearLayout>(R.id.button).visibility = View.GONE
		}
	}


	//##################################################
	// LOADING CONFIG
	//##################################################
	private fun loadData() {
		//-- show progressbar
		val pb = findViewById<ContentLoadingProgressBar>(R.id.loadingProgress)
		// The live refresh timer also calls this, so every refresh repeats the config fetch before
		// the results download.
		pb.show()
		//-- hide errorview
		val ev = findViewById<ErrorView>(R.id.errorView)
		ev.hide()
		//-- get app instance
		val ctx = context
		val app = ctx.app
		//-- load configuration
		val d = app.configManager.config().observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe { config, e ->
			//-- hide progressbar
			pb.hide()
			//--
			if (config != null) {
				// Results are requested only after the config arrives, because both their URL and
				// the flags template come from it.
				onConfigLoaded(config)
			} else {
				// On failure no results request is made and no refresh is scheduled, so the view
				// stays on the error until it is attached again.
				ev.show(e)
			}
		}
		//--
		cd.add(d)
	}


	//##################################################
	// CONFIG LOADED --> LOAD DATA
	//##################################################
	private fun onConfigLoaded(config: Config) {
		//-- set flags url
		flagsUrl = config.url("flags")
		//-- load data for current rally/season
		loadResults(config)
	}

	//##################################################
	// loadResults
	//##################################################
	private fun loadResults(config: Config) {
		//-- errorview
		val ev = findViewById<ErrorView>(R.id.errorView)
		//-- show progressbar
		val pb = findViewById<ContentLoadingProgressBar>(R.id.loadingProgress)
		pb.show()
		//-- hide errorview
		ev.hide()
		//-- get url
		val id = cal?.id ?: -1
		// The event id replaces ###eventid### in the config template; with cal null, for example,
		// the placeholder becomes "-1".
		val url = config.url("rally_results").replace("###eventid###", id.toString())
		WRLog.d("RankingView", url)
		//-- create requestpackage
		val rp = RequestPackage(url)
		//-- create httpmanager & download data
		val d = HttpManager(rp, context).get().map { str ->
			WRXRankingModel(context, WRXRallyDataParser(str).parse())
		}.observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe { m, e ->
			//-- hide progressbar, show the error if the results failed
			pb.hide()
			// Parsing runs inside map on the io thread, so a parse failure also arrives as e; m is
			// then null and onDataLoaded keeps the previous rows and schedules nothing.
			if (e != null) ev.show(e) else ev.hide()
			//-- onDataLoaded
			onDataLoaded(m)
		}
		cd.add(d)
	}

	/**
	 * Replaces the header and rows with the new model. If the status equals "live", it schedules
	 * one reload after 30 seconds, and each reload that is still live schedules the next. The loop
	 * ends when the status changes, a load fails or the view detaches.
	 */
	private fun onDataLoaded(data: RankingModel?) {
		data?.let {
			//-- add ranking header
			val rankingHeader = findViewById<RankingHeaderView>(R.id.rankingHeader)
			rankingHeader.items = it.getHeaderText()
			//-- insert rankings into table
			val tableContent = findViewById<LinearLayout>(R.id.tableContent)
			// Clearing first stops a refresh from appending a second copy of the rows.
			tableContent.removeAllViews()
			createTable(it)
		}
		//-- if rally is running --> schedule update (after 30 seconds)
		if (data?.getStatus() == "live") {
			// The empty error callback keeps a timer error out of RxJava's missing-handler path;
			// such an error just ends the loop.
			val dd = Observable.timer(30, TimeUnit.SECONDS).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe({
				//-- force an update of the rankings
				loadData()
			}, { })
			cd.add(dd)
		}
	}

	//##################################################
	// createTable()
	//##################################################
	private fun createTable(data: RankingModel) {
		//-- create table content
		val n = data.rankCount()
		//--
		if (n > 0) {
			// Rows are requested by index from 0 until rankCount, but the number shown comes from
			// each item's position, not from the index.
			for (i in 0 until n) {
				val r = data.getRank(i)
				//-- create row for given rank
				val row = createTableItemView(r.position, r.name, r.value, r.countryAlpha3)
				// Rows are appended in index order, so the model's order is the order on screen.
				findViewById<LinearLayout>(R.id.tableContent).addView(row)
			}
		}
	}

	/**
	 * The table is passed only to supply layout params (attachToRoot false); createTable adds the
	 * row itself.
	 */
	private fun createTableItemView(pos: Int, driver: String, value: String, countryAlpha3: String): View {
		//-- create view
		val itemView = LayoutInflater.from(context).inflate(R.layout.ranking_table_item, findViewById<LinearLayout>(R.id.tableContent), false)
		//-- views
		val position = itemView.findViewById<TextView>(com.worldrx.R.id.position)
		val driverText = itemView.findViewById<TextView>(R.id.driver)
		val valueText = itemView.findViewById<TextView>(R.id.value)
		val flag = itemView.findViewById<ImageView>(R.id.flag)
		//--set text values
		position.text = pos.toString()
		driverText.text = driver
		valueText.text = value
		//-- flag
		val url = flagsUrl.replace("###alpha3###", countryAlpha3)
		Picasso.get().load(url).into(flag)
		//-- colors
		val c = ContextCompat.getColor(context, R.color.wrc_orange)
		// Only position 1 is highlighted, with an orange cell, a white number and an orange value;
		// every other row gets a transparent cell and black text.
		position.setBackgroundColor(if (pos == 1) c else Color.TRANSPARENT)
		position.setTextColor(if (pos == 1) Color.WHITE else Color.BLACK)
		valueText.setTextColor(if (pos == 1) c else Color.BLACK)
		//--
		return itemView
	}
}
