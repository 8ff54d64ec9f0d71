/*
 * Shows a horizontal bar of menu items that share the width equally. Assigning items rebuilds one
 * child view per item and stores the item in that child's tag. A click emits the item on clicks.
 * While the view is attached, it subscribes to its own clicks and marks the matching child as
 * selected. The selected state lives in each child's isSelected flag, and updateSelection draws it
 * by tinting the icon and title with the colours passed to setColors.
 */
package cyvovio.wrc.ui.menu.mini

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.subjects.PublishSubject

import cyvovio.wrc.R
import cyvovio.wrc.config.Menu

class MiniMenuView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    // Colors
    private var colorSelected = -1
    /**
     * These hold resolved colour ints, not resource ids. Both stay -1 until setColors runs, and
     * updateSelection applies whatever value is stored.
     */
    private var colorUnselected = -1

    // Composite Disposable and click stream
    private val compositeDisposable = CompositeDisposable()
    /**
     * Emits the item stored in the tag of the clicked child. As a PublishSubject it replays
     * nothing, so each subscriber sees only clicks made after it subscribed.
     */
    val clicks = PublishSubject.create<Menu.UiItem>()

    /**
     * Replacing the list drops every child and rebuilds them in list order. Any previous selection
     * is lost, and the new children stay untinted until setSelection or setColors runs.
     */
    var items = listOf<Menu.UiItem>()
        set(values) {
            field = values
            removeAllViews()
            values.forEach { createItemView(it) }
        }

    init {
        orientation = HORIZONTAL
        setBackgroundResource(R.color.menu_background)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Clicks select items only while the view is attached. onDetachedFromWindow clears this
        // subscription, and each attach adds a fresh one.
        compositeDisposable.add(clicks.subscribe { setSelection(it) })
    }

    override fun onDetachedFromWindow() {
        compositeDisposable.clear()
        super.onDetachedFromWindow()
    }

    /**
     * Inflates the item without attaching it, then adds it with width 0 and weight 1 so all items
     * split the bar evenly.
     */
    private fun createItemView(menuItem: Menu.UiItem) {
        // Inflate View
        val view = LayoutInflater.from(context).inflate(R.layout.menu_mini_item, this, false)
        view.tag = menuItem

        // Set icon
        view.findViewById<ImageView>(R.id.icon).setImageResource(menuItem.item.icon)

        // Set text
        view.findViewById<TextView>(com.worldrx.R.id.title).setText(menuItem.item.title)

        // On Click
        view.setOnClickListener {
            clicks.onNext(it.tag as Menu.UiItem)
        }

        // Add view
        addView(view, LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f))
    }

    fun setSelection(selectedItem: Menu.UiItem?) {
        // A null item passes this check and deselects every child. An item with selectable false
        // leaves the current selection unchanged.
        if (selectedItem?.selectable == false) {
            return
        }
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            // Children match by item id, not by object identity. For example, with children A (id
            // 1) and B (id 2), selecting an item with id 2 clears A and selects B.
            val childId = (child.tag as Menu.UiItem).item.id
            val itemId = selectedItem?.item?.id
            child.isSelected = itemId != null && childId == itemId
            updateSelection()
        }
    }

    /**
     * Takes resource ids: the two colours are resolved once here, and every child is re-tinted
     * straight away.
     */
    fun setColors(background: Int, selected: Int, unselected: Int) {
        colorSelected = ContextCompat.getColor(context, selected)
        colorUnselected = ContextCompat.getColor(context, unselected)

        setBackgroundResource(background)
        updateSelection()
    }

    private fun updateSelection() {
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            child.findViewById<ImageView>(R.id.icon).setColorFilter(
                if (child.isSelected) colorSelected else colorUnselected
            )
            child.findViewById<TextView>(com.worldrx.R.id.title).setTextColor(
                if (child.isSelected) colorSelected else colorUnselected
            )
        }
    }

}
