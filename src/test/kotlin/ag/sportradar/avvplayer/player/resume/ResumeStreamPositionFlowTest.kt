/*
 * Tests how the resume flow picks a start position. PlayPositionPrefs holds a saved position per
 * video id. With tracking enabled, the flow either shows an overlay offering that position or,
 * with auto resume, passes it straight to onPlayPositionChosen. The adapter keeps the last chosen
 * position in a field and adds and removes the overlay on a parent shared by every call.
 */
package ag.sportradar.avvplayer.player.resume

import ag.sportradar.avvplayer.R
import ag.sportradar.avvplayer.config.AVVConfigParser
import ag.sportradar.avvplayer.player.playbackoptions.PlayPosition
import ag.sportradar.avvplayer.player.playbackoptions.PlayPositionPrefs
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class ResumeStreamPositionFlowTest {
    private val context = RuntimeEnvironment.getApplication()
    private val parent = FrameLayout(context).apply { layout(0, 0, 500, 280) }
    private var chosen: PlayPosition? = null

    private fun resume(json: String) = ResumeStreamPositionFlow(context, AVVConfigParser().parse(json), DefaultResumeOverlay(),
        object : ResumeStreamPositionFlow.Adapter {
            override fun getParentView(): ViewGroup = parent
            override fun onPlayPositionChosen(playPosition: PlayPosition) {
                chosen = playPosition
            }
            override fun onResumeViewCreated(view: View) = parent.addView(view)
            override fun onRemoveResumeView() = parent.removeAllViews()
        }).create()

    @Test
    fun offersAndResumesTheSavedPlayPosition() {
        val saved = PlayPosition.absolute(90, TimeUnit.SECONDS)
        // The position is saved under video id 5, so only configs with videoid 5 can find it.
        PlayPositionPrefs.save(context, 5, saved)

        resume("""{"videoid": 5, "trackProgress": {"enabled": true},
                  "customUserMessages": {"startFromLastSeen": "Continue watching"}}""")
        val fromSaved = parent.findViewById<View>(R.id.buttonFromSavedPosition)!!
        assertEquals(View.VISIBLE, parent.findViewById<View>(R.id.buttonFromStart)!!.visibility)
        // The config sets no isLivestream, and the live option stays hidden.
        assertEquals(View.GONE, parent.findViewById<View>(R.id.buttonLive)!!.visibility)
        // The button text comes from the custom startFromLastSeen message.
        assertEquals("Continue watching", fromSaved.findViewById<TextView>(R.id.resumeButtonText)!!.text)
        assertNull(chosen)
        fromSaved.performClick()
        assertEquals(saved, chosen)
        // Choosing a position removes the overlay through onRemoveResumeView.
        assertEquals(0, parent.childCount)

        // auto resume takes the saved position without asking; another video has none and starts where the config says
        resume("""{"videoid": 5, "trackProgress": {"enabled": true, "autoResume": "true"}}""")
        assertEquals(saved, chosen)
        // Video 6 has nothing saved, so desiredStartTime 30 becomes an absolute 30 s position.
        resume("""{"videoid": 6, "desiredStartTime": 30, "trackProgress": {"enabled": true}}""")
        assertEquals(PlayPosition.absolute(30, TimeUnit.SECONDS), chosen)
        // Neither the auto resume nor the fallback puts a view on the parent.
        assertEquals(0, parent.childCount)
    }
}
