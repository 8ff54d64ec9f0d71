/*
 * A full-screen overlay holding a three-column grid of menu items grouped under full-width section
 * titles, plus a close button. It starts hidden below the screen and slides in and out through
 * ExpandedMenuAnimation, and isOpen changes only when the animator accepts the request. Taps on
 * items flow from the holders into clicks, which this view also subscribes to while attached, so
 * the tapped item becomes the selection. Outside code can subscribe to clicks too.
 */
package cyvovio.wrc.ui.menu.expanded

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.ImageView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.subjects.PublishSubject

import cyvovio.wrc.R
import cyvovio.wrc.config.Menu

class ExpandedMenuView @JvmOverloads constructor(context: Context,
                                                 attrs   : AttributeSet? = null,
                                                 defStyleAttr: Int = 0)
    : FrameLayout(context, attrs, defStyleAttr) {
    private val spanCount = 3

    private val displayHeight = context.resources.displayMetrics.heightPixels.toFloat()

    /**
     * This is built before init moves the view, so the animator runs from translationY 0 to
     * displayHeight: start hides the menu and reverse shows it.
     */
    private val anim = ExpandedMenuAnimation(this, displayHeight)

    val clicks: PublishSubject<Menu.UiItem> = PublishSubject.create()

    val adapter = ExpandedMenuAdapter(clicks)

    private val compositeDisposable = CompositeDisposable()

    @SuppressLint("CheckResult")
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        compositeDisposable.add(clicks.subscribe { item -> setSelection(item) })
    }

    override fun onDetachedFromWindow() {
        // clear instead of dispose so the view can subscribe again when re-attached
        compositeDisposable.clear()
        super.onDetachedFromWindow()
    }

    init {
        LayoutInflater.from(context).inflate(R.layout.menu_expanded_view, this, true)

        val gridLayoutManager = GridLayoutManager(context, spanCount)
        findViewById<RecyclerView>(R.id.recyclerView).apply {

            gridLayoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                // Menu items take one of three columns and anything else takes a whole row. So [A,
                // a1, a2, B, b1] puts a1 and a2 side by side and starts B on a new row.
                override fun getSpanSize(position: Int): Int =
                    findViewById<RecyclerView>(R.id.recyclerView).adapter?.getItemViewType(position )?.let { type ->
                        when (type) {
                            ExpandedMenuType.MenuItem -> 1
                            else                      -> gridLayoutManager.spanCount
                        }
                    } ?: gridLayoutManager.spanCount }

            layoutManager = gridLayoutManager
            adapter = this@ExpandedMenuView.adapter
            addItemDecoration(ExpandedMenuDividerItemDecoration(context, this@ExpandedMenuView.adapter))
        }

        findViewById<ImageView>(R.id.close).setOnClickListener {
            close()
        }

        // The view starts fully below the screen, which is where close leaves it.
        translationY = displayHeight
    }

    var isOpen = false

    fun setSelection(menuItem: Menu.UiItem?) {
        adapter.setSelection(menuItem)
    }

    fun close() {
        if (!isOpen) return

        if (anim.start()) {
            isOpen = false
        }
    }

    fun open() {
        if (isOpen) return

        if (anim.reverse()) {
            isOpen = true
        }
    }

    interface MenuSlideListener {
        fun onMenuSlide(slideOffset: Float)
        fun onMenuSlideStart()
    }

    fun setSlideListener(l: MenuSlideListener) {
        anim.setSlideListener(l)
    }
}
