/*
 * Wraps a full-size `Spinner` that lists plain strings. Setting `data` rebuilds the adapter, and
 * each selection is forwarded to `onItemSelectedListener` as its string. Assign `data` before
 * `selected`, because the selection index is looked up in the current list.
 */
package cyvovio.wrc.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.FrameLayout
import android.widget.Spinner
import android.widget.SpinnerAdapter
import cyvovio.wrc.R

class DropDownView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null,
                                             defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Each assignment creates a new adapter.
     */
    var data: List<String> = emptyList()
        set(value) {
            field = value
            spinner.adapter = createAdapter()
        }

    var selected: String? = null
        get() {
            // Reads the spinner's position rather than the stored field. It returns null when
            // nothing is selected or the position falls outside `data`.
            return data.getOrNull(spinner.selectedItemPosition)
        }
        set(value) {
            field = value
            // `indexOf` matches the first equal string and gives -1 when the value is absent.
            spinner.setSelection(data.indexOf(value))
        }

    var onItemSelectedListener: OnItemSelectedListener? = null

    private val spinner: Spinner

    init {
        spinner = Spinner(context)
        addView(spinner, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // Looks up `data` by position, so the listener receives the string itself rather
                // than an index.
                onItemSelectedListener?.onItemSelected(data[position])
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
            }
        }
    }

    private fun createAdapter(): SpinnerAdapter {
        val adapter = ArrayAdapter(context, R.layout.dropdown, data)
        adapter.setDropDownViewResource(R.layout.dropdown_item)
        return adapter
    }

    interface OnItemSelectedListener {
        fun onItemSelected(item: String)
    }
}
