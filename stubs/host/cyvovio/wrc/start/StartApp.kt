// The README's start command: mvn -B -q test -Dtest=StartApp (surefire's default includes leave it out of mvn test).
// It does the host's part of a start only (Host): the content server on loopback, the launcher activity started in
// Robolectric and followed into MainActivity until Home shows. Then it prints the texts the screen shows and saves a
// screenshot, drawn by Robolectric's native graphics, to target/start-screenshot.png.
package cyvovio.wrc.start

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.children
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import cyvovio.wrc.R
import cyvovio.wrc.ui.MainActivity
import cyvovio.wrc.ui.home.HomeFragment
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class StartApp {

    @Test
    fun start() {
        val host = Host()
        try {
            val main = host.next(host.launch(), MainActivity::class.java)
            host.until { homeShows(main) }
            val screen = main.window.decorView
            println("World RX shows Home:")
            visibleTexts(screen).forEach { println("  $it") }
            val shot = Bitmap.createBitmap(screen.width, screen.height, Bitmap.Config.ARGB_8888)
            screen.draw(Canvas(shot))
            File("target/start-screenshot.png").outputStream().use { shot.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("Screenshot: target/start-screenshot.png")
        } finally {
            host.stop()
        }
    }

    /** Home is in the content and has its teasers and news. */
    private fun homeShows(main: MainActivity): Boolean {
        val home = main.supportFragmentManager.findFragmentById(R.id.fragmentContainer) as? HomeFragment ?: return false
        val view = home.view ?: return false
        return view.findViewById<ViewPager>(R.id.viewPager)!!.childCount > 0 &&
            view.findViewById<View>(R.id.newsView)!!.findViewById<RecyclerView>(R.id.recyclerView)!!.childCount > 0
    }

    private fun visibleTexts(view: View): List<String> = when {
        !view.isShown || !view.getGlobalVisibleRect(Rect()) -> emptyList()
        view is TextView -> listOf(view.text.toString().trim()).filter { it.isNotEmpty() }
        view is ViewGroup -> view.children.flatMap { visibleTexts(it) }.toList()
        else -> emptyList()
    }
}
