package cyvovio.wrc.ui

import android.app.Dialog
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.children
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.google.android.gms.common.ConnectionResult
import cyvovio.wrc.R
import cyvovio.wrc.app
import cyvovio.wrc.config.Menu
import cyvovio.wrc.device.ShadowGoogleApiAvailability
import cyvovio.wrc.device.ShadowRootBeer
import cyvovio.wrc.start.Host
import cyvovio.wrc.ui.home.HomeFragment
import cyvovio.wrc.ui.menu.expanded.ExpandedMenuView
import cyvovio.wrc.ui.menu.mini.MiniMenuView
import org.joda.time.DateTimeUtils
import org.junit.After
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog

/** The app started as from its icon, Splash on to MainActivity, with the content server on loopback (Host). */
abstract class MainHost {
    /**
     * One Host per test instance; stopHost stops it.
     */
    protected val host = Host()
    internal val app = RuntimeEnvironment.getApplication().app
    protected lateinit var main: MainActivity

    /**
     * The rooting and Play services switches and Joda's clock are static, so each test resets them
     * here, or a rooted device or fixed clock would carry into the next test.
     */
    @After
    fun stopHost() {
        host.stop()
        ShadowRootBeer.rooted = false
        ShadowGoogleApiAvailability.playServices = ConnectionResult.SUCCESS
        DateTimeUtils.setCurrentMillisSystem()
    }

    /** Starts the app from its launcher activity (a push's data in [extras]) and runs it until MainActivity shows. */
    protected fun start(extras: Intent.() -> Unit = {}): MainActivity =
        host.next(host.launch(extras), MainActivity::class.java).also { main = it }

    /**
     * start() returns at MainActivity; this also waits until Home's teaser pager has pages.
     */
    protected fun startHome(): MainActivity = start().also { until { home() != null } }

    protected fun until(done: () -> Boolean) = host.until(done)

    /** The screen in the content container. */
    protected val content: Fragment? get() = main.supportFragmentManager.findFragmentById(R.id.fragmentContainer)

    /** Home's view once its teasers show. */
    protected fun home(): View? = (content as? HomeFragment)?.view?.takeIf { it.find<ViewPager>(R.id.viewPager).childCount > 0 }

    /**
     * The !! makes a missing view fail at once, with no null carried into later steps.
     */
    protected fun <T : View> View.find(id: Int): T = findViewById(id)!!

    protected fun <T : View> find(id: Int): T = main.findViewById(id)!!

    protected fun <T : View> Dialog.find(id: Int): T = findViewById(id)!!

    /**
     * Depth-first, with the view itself first.
     */
    protected fun View.all(): List<View> = listOf(this) + ((this as? ViewGroup)?.children?.flatMap { it.all() }?.toList() ?: emptyList())

    /**
     * isShown also needs every ancestor visible, so texts on hidden screens and collapsed blocks
     * are left out.
     */
    protected fun View.texts(): List<String> = all().filter { it.isShown }.mapNotNull { (it as? TextView)?.text?.toString() }

    /** Taps the menu item in the mini menu, or else in the expanded menu that More opens. */
    protected fun tap(item: Menu.Item) {
        val mini = find<MiniMenuView>(R.id.miniMenu).children
        // Every mini menu child carries a Menu.UiItem tag; any other tag makes the cast throw.
        mini.firstOrNull { (it.tag as Menu.UiItem).item == item }?.let { it.performClick(); return }
        mini.first { (it.tag as Menu.UiItem).item == Menu.Item.More }.performClick()
        val expanded = find<ExpandedMenuView>(R.id.expandedMenu)
        val list = expanded.find<RecyclerView>(R.id.recyclerView)
        // This is -1 if the expanded menu lacks the item too; no holder then appears, and the !!
        // below fails.
        val position = expanded.adapter.data.indexOfFirst { (it as? Menu.UiItem)?.item == item }
        list.scrollToPosition(position)
        // A RecyclerView binds the holder only on layout after the scroll, which needs the looper
        // to run.
        until { list.findViewHolderForAdapterPosition(position) != null }
        list.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
    }

    /** Runs [action], then the app until a new dialog shows, and returns it. */
    protected fun dialogAfter(action: () -> Unit): Dialog {
        // The dialog is compared by identity, so an older dialog that still shows does not count
        // as the new one.
        val before = ShadowDialog.getLatestDialog()
        action()
        until { ShadowDialog.getLatestDialog().let { it !== before && it?.isShowing == true } }
        return ShadowDialog.getLatestDialog()
    }

    protected val Dialog.texts: List<String> get() = window!!.decorView.texts()
}
