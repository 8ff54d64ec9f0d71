/*
 * A FrameLayout that shows three dropdown filters (years, months and rubrics) above a news list,
 * loads their options once from a configured URL, and exposes the user's choices as public
 * properties. The host must call initialise with the fragment's root view, which supplies the
 * shared dropdown container and list; that call starts the network load and wires the three header
 * clicks. Loaded options go into filterData, each with a default label at index 0. Opening a
 * header fills the one shared adapter from that map. Picking a row sets selectedYear,
 * selectedMonth or selectedRubric, closes the dropdown and asks the listener to reload news.
 */
package cyvovio.wrc.ui.news

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.ArrayAdapter
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import cyvovio.wrc.R
import cyvovio.wrc.getApp
import cyvovio.wrc.io.network.HttpManager
import cyvovio.wrc.io.network.RequestPackage
import cyvovio.wrc.io.parser.json.NewsFilterParser
import cyvovio.wrc.io.pojo.News

class NewsFilterView@JvmOverloads constructor(context: Context, attrs: AttributeSet? = null,
                                                    defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr) {
    /**
     * Assigned in initialise from the fragment's layout, not from this view's own inflated layout.
     */
    private lateinit var dropdownFilterContainer: FrameLayout
    private var filterAdapter: ArrayAdapter<String>? = null
    /**
     * Holds the filter request subscription so onDetachedFromWindow can cancel it.
     */
    private val cd = CompositeDisposable()

    /**
     * Page ids of the chosen rubric; null when the default first row is picked.
     */
    var selectedRubric: List<String>? = null
    var selectedMonth: String? = null
    var selectedYear: String? = null

    /**
     * Kept from the last successful load so a tapped rubric title can be mapped back to its page
     * ids.
     */
    var filterFeed: News.Filter? = null

    /**
     * Records which filter's options currently fill the shared list; null means no dropdown is
     * open.
     */
    var currentOpenFilter: FilterType? = null

    /**
     * Options per filter type; stays empty until the load succeeds, which keeps header taps inert
     * until then.
     */
    private val filterData = mutableMapOf<FilterType, Collection<String>>()

    init {
        LayoutInflater.from(context).inflate(R.layout.news_filter_view, this, true)
    }

    fun initialise(newsFragmentView: View, newsFilterFeedListener: NewsFilterFeedListener) {
        dropdownFilterContainer = newsFragmentView.findViewById(R.id.dropdownFilterContainer)
        filterAdapter = context?.let { ArrayAdapter<String>(it, R.layout.news_fiter_dropdown_item_layout) }
        newsFragmentView.findViewById<ListView>(R.id.filter_list).adapter = filterAdapter
        newsFragmentView.findViewById<ListView>(R.id.filter_list).dividerHeight = 1

        // One listener serves all three filters, so it branches on currentOpenFilter to know which
        // options were showing.
        newsFragmentView.findViewById<ListView>(R.id.filter_list).setOnItemClickListener { _, _, position, _ ->
            val actionValue = if (filterAdapter == null) null else filterAdapter?.getItem(position)

            // Analytics fires only when both the tapped label and the open filter are known.
            if (actionValue != null && currentOpenFilter != null) {
                this.context.getApp().analyticsManager.onNewsFilterClick(actionValue, currentOpenFilter!!.name)
            }

            when(currentOpenFilter) {
                FilterType.YEARS -> {
                    // Position 0 is the default label added in onFilterLoaded, so picking it
                    // clears the year filter while the header still shows that label.
                    selectedYear = if (position == 0) null else actionValue
                    findViewById<TextView>(R.id.years_text).text = actionValue

                    val filterArrowImageView = findViewById<ImageView>(R.id.years_icon)

                    closeFilterDropdown(filterArrowImageView)
                }
                FilterType.MONTHS -> {
                    selectedMonth = if (position == 0) null else actionValue
                    findViewById<TextView>(R.id.months_text).text = actionValue

                    val filterArrowImageView = findViewById<ImageView>(R.id.months_icon)

                    closeFilterDropdown(filterArrowImageView)
                }
                FilterType.RUBRICS ->  {
                    // Rubrics filter by page ids rather than by title, so the tapped title is
                    // compared against every rubric in filterFeed; if several share a title, the
                    // last match wins.
                    if (position == 0) selectedRubric = null
                    else {
                        filterFeed?.rubrics?.map {
                            if (it._title == actionValue) selectedRubric = it._pageIds
                        }
                    }

                    findViewById<TextView>(R.id.rubrics_text).text = actionValue

                    val filterArrowImageView = findViewById<ImageView>(R.id.rubrics_icon)

                    closeFilterDropdown(filterArrowImageView)
                }
            }
            // Runs after every tap, including when currentOpenFilter was null and nothing changed.
            newsFilterFeedListener.loadNewsAfterFilterIsSet()
        }

        loadFilter()
        setupFilterClickBehavior()
    }

    /**
     * Builds the URL by putting the news language into the ###language### placeholder, fetches and
     * parses on the IO scheduler, and handles the result on the main thread.
     */
    private fun loadFilter() {
        val context = context ?:  return

        val requestPackage = context.getApp().configManager.config()
                .map { it.url("news_filter").replace("###language###", it.languages.get().news.toString()) }
                .map { RequestPackage(it) }

        val feedDisposable = requestPackage
                .flatMap { HttpManager(it, context).get() }
                .map { NewsFilterParser().parse(it) }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { feed , error ->
                    if (error != null || feed == null || feed.filter == null || feed.filter.years == null
                            || feed.filter.months == null || feed.filter.rubrics == null) {
                        // Hides the whole bar when the request fails or any of years, months or
                        // rubrics is missing; filterData then stays empty.
                        this.visibility = View.GONE
                        return@subscribe
                    }

                    onFilterLoaded(feed.filter)
                }

        cd.add(feedDisposable)
    }

    /**
     * Each header passes its own arrow so the rotation matches the filter being toggled.
     */
    private fun setupFilterClickBehavior() {
        findViewById<ConstraintLayout>(R.id.years).setOnClickListener {
            val filterArrowImageView = findViewById<ImageView>(R.id.years_icon)

            handleClickBehavior(filterArrowImageView, FilterType.YEARS)
        }

        findViewById<ConstraintLayout>(R.id.months).setOnClickListener {
            val filterArrowImageView = findViewById<ImageView>(R.id.months_icon)

            handleClickBehavior(filterArrowImageView, FilterType.MONTHS)
        }

        findViewById<ConstraintLayout>(R.id.rubrics).setOnClickListener {
            val filterArrowImageView = findViewById<ImageView>(R.id.rubrics_icon)

            handleClickBehavior(filterArrowImageView, FilterType.RUBRICS)
        }
    }

    /**
     * Covers three cases: with nothing open it opens the tapped filter, tapping the open filter
     * closes it, and tapping a different one swaps the list contents in place without the slide
     * animation.
     */
    private fun handleClickBehavior(icon: ImageView, filterType: FilterType) {
        // return if we don't have data for any kind of filters
        if (filterData.isEmpty()) return

        // Container visibility, not currentOpenFilter, decides whether a dropdown is showing.
        if (dropdownFilterContainer.visibility == View.GONE)  // we don't have any open filter
        {
            openFilterDropdown(icon, filterType)
        }
        else{   // we have an opened filter
            if (currentOpenFilter == filterType) closeFilterDropdown(icon)
            else {  // we have an already opened filter but different from the current
                // we'll close the current filter and open the selected one
                when(currentOpenFilter) {
                    FilterType.YEARS -> {
                        val icon = findViewById<ImageView>(R.id.years_icon)
                        rotateDropdownIcon(icon, false)
                    }
                    FilterType.MONTHS -> {
                        val icon = findViewById<ImageView>(R.id.months_icon)
                        rotateDropdownIcon(icon, false)
                    }
                    FilterType.RUBRICS -> {
                        val icon = findViewById<ImageView>(R.id.rubrics_icon)
                        rotateDropdownIcon(icon, false)
                    }
                }

                // Swaps the shared adapter's contents to the newly tapped filter while the
                // container stays visible.
                filterAdapter?.clear()
                filterData[filterType]?.let {
                    filterAdapter?.addAll(it)
                }
                rotateDropdownIcon(icon, true)

                this.currentOpenFilter = filterType
            }
        }
    }

    private fun openFilterDropdown(icon: View, filterType: FilterType) {
        // show the dropdown container
        dropdownFilterContainer.visibility = View.VISIBLE

        // slide the container down and rotate the icon
        startSlideDownAnimationForView(dropdownFilterContainer)
        // The arrow rotates at the same time as the container slides down.
        rotateDropdownIcon(icon, true)

        // populate the dropdown with data and set the new filter type
        filterAdapter?.clear()
        filterData[filterType]?.let {
            filterAdapter?.addAll(it)
        }
        currentOpenFilter = filterType
    }

    private fun closeFilterDropdown(icon: View) {
        dropdownFilterContainer.visibility = View.GONE

        startSlideUpAnimationForView(dropdownFilterContainer)
        rotateDropdownIcon(icon, false)

        // Cleared so the next header tap is treated as opening rather than switching.
        currentOpenFilter = null
    }

    private fun rotateDropdownIcon(icon: View, expanded: Boolean) {
        // -180 degrees flips the arrow to the opposite direction and 0 restores it, both over 300
        // ms.
        if (expanded) icon.animate().rotation(-180F).setDuration(300).start()
        else icon.animate().rotation(0F).setDuration(300).start()
    }

    private fun startSlideUpAnimationForView(filterContainer: FrameLayout) {
        filterContainer.startAnimation(AnimationUtils.loadAnimation(context, R.anim.slide_up))
    }

    private fun startSlideDownAnimationForView(filterContainer: FrameLayout) {
        filterContainer.startAnimation(AnimationUtils.loadAnimation(context, R.anim.slide_down))
    }

    /**
     * Rubrics without a title are dropped, so this list can be shorter than filter.rubrics.
     */
    private fun onFilterLoaded(filter: News.Filter) {
        filterFeed = filter

        val rubrics = mutableListOf<String>()
        filter.rubrics?.forEach {
            if (it._title != null) {
                rubrics.add(it._title)
            }
        }

        rubrics.add(0, context.getString(R.string.news_dropdown_default_rubrics))

        filterData[FilterType.RUBRICS] = rubrics

        // Copied to a mutable list so the default label can be inserted at index 0 without
        // changing the parsed filter.
        val years = filter.years?.toMutableList() ?: arrayListOf()
        years.add(0, context.getString(R.string.news_dropdown_default_years))
        filterData[FilterType.YEARS] = years

        val months = filter.months?.toMutableList() ?: arrayListOf()
        months.add(0, context.getString(R.string.news_dropdown_default_months))
        filterData[FilterType.MONTHS] = months
    }

    /**
     * Closes whichever dropdown is open and resets its arrow. It does nothing if the bar was
     * hidden after a failed load or if no filter is open.
     */
    fun closeFilter() {
        if (this.visibility == View.VISIBLE) {
            when(currentOpenFilter) {
                FilterType.YEARS -> {
                    val icon = findViewById<ImageView>(R.id.years_icon)
                    closeFilterDropdown(icon)
                }
                FilterType.MONTHS -> {
                    val icon = findViewById<ImageView>(R.id.months_icon)
                    closeFilterDropdown(icon)
                }
                FilterType.RUBRICS -> {
                    val icon = findViewById<ImageView>(R.id.rubrics_icon)
                    closeFilterDropdown(icon)
                }
            }

        }
    }

    override fun onDetachedFromWindow() {
        // Disposes the pending request so a late response does not update a detached view.
        cd.clear()
        super.onDetachedFromWindow()
    }

    enum class FilterType {YEARS, MONTHS, RUBRICS}

    interface NewsFilterFeedListener {
        fun loadNewsAfterFilterIsSet()
    }
}
