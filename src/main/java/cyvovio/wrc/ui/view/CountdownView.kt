/*
 * Shows a three-part days, hours and minutes countdown to `date`, one inflated digit view per
 * character, and refreshes itself. Each call to `update` redraws all three groups from the time
 * left between now and `date`, then schedules itself to run again 15 seconds later on the main
 * thread. `cd` holds at most that one pending timer. Setting `date` or attaching to a window
 * starts the loop, and detaching stops it.
 */
package cyvovio.wrc.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit
import cyvovio.wrc.R
import org.joda.time.DateTime
import org.joda.time.Period
import org.joda.time.PeriodType

class CountdownView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Assigning redraws at once and restarts the 15-second timer. A null value shows all zeros.
     */
    var date: DateTime? = null
        set(value) {
            field = value
            update()
        }

    private val cd = CompositeDisposable()

    /**
     * Must stay above the three group fields, because property initializers run in declaration
     * order and `findViewById` needs the inflated layout.
     */
    init {
        LayoutInflater.from(context).inflate(R.layout.countdown_view, this, true)
    }

    private val daysView: ViewGroup = findViewById(R.id.days)
    private val hoursView: ViewGroup = findViewById(R.id.hours)
    private val minutesView: ViewGroup = findViewById(R.id.minutes)

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        update()
    }

    /**
     * Disposes the pending timer so the refresh loop stops while detached. `onAttachedToWindow`
     * starts it again.
     */
    override fun onDetachedFromWindow() {
        cd.clear()
        super.onDetachedFromWindow()
    }

    private fun update() {
        val date = date
        when {
            date == null -> {
                setDays(0)
                setHours(0)
                setMinutes(0)
            } else -> {
                // The day-time period type has no years, months or weeks, so all whole days land
                // in `days` and hours stay below 24. For example, 2 days 5 h 9 m ahead shows 002,
                // 05, 09. A date in the past gives negative fields, which the setters clamp to 0.
                val period = Period(DateTime.now(), date, PeriodType.dayTime().withMillisRemoved())
                setDays(period.days)
                setHours(period.hours)
                setMinutes(period.minutes)
            }
        }
        // The timer fires once. The re-entrant `update` call builds the next timer, which keeps
        // the countdown ticking.
        val disposable = Observable.timer(15, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    update()
                }
        // Clearing before adding disposes the previous timer, so repeated `date` assignments never
        // leave more than one timer pending.
        cd.apply {
            clear()
            add(disposable)
        }
    }

    /**
     * Pads to at least three digits: 7 becomes 007 and 42 becomes 042. Values of 1000 or more keep
     * all their digits.
     */
    private fun setDays(value: Int) {
        val array = value.coerceAtLeast(0).toString().toCharArray().toMutableList()

        if (array.size < 3) {
            if (array.size < 2) {
                array.add(0, '0')
            }
            array.add(0, '0')
        }

        daysView.removeAllViews()

        for (c in array) {
            val view = LayoutInflater.from(context).inflate(R.layout.countdown_number, daysView, false)
            val text = view.findViewById<TextView>(R.id.number)
            text.text = c.toString()
            daysView.addView(view)
        }
    }

    /**
     * Pads to two digits: 5 becomes 05.
     */
    private fun setHours(value: Int) {
        val array = value.coerceAtLeast(0).toString().toCharArray().toMutableList()

        hoursView.removeAllViews()

        if (array.size < 2) {
            array.add(0, '0')
        }

        for (c in array) {
            val view = LayoutInflater.from(context).inflate(R.layout.countdown_number, hoursView, false)
            val text = view.findViewById<TextView>(R.id.number)
            text.text = c.toString()
            hoursView.addView(view)
        }
    }

    private fun setMinutes(value: Int) {
        val array = value.coerceAtLeast(0).toString().toCharArray().toMutableList()
        if (array.size < 2) {
            array.add(0, '0')
        }

        minutesView.removeAllViews()

        for (c in array) {
            val view = LayoutInflater.from(context).inflate(R.layout.countdown_number, minutesView, false)
            val text = view.findViewById<TextView>(R.id.number)
            text.text = c.toString()
            minutesView.addView(view)
        }
    }

}
