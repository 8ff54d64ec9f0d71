/*
 * Checks how error texts are chosen and how the default error overlay restarts playback. The first
 * test parses customUserMessages keyed by error code and passes them to DefaultErrorTranslator.
 * The second test puts an AVVStateObservable into StateError and hands that state's restorePlayer
 * to the overlay, whose reload button must call back into the AVVRestorablePlayer.
 */
package ag.sportradar.avvplayer.player.error

import ag.sportradar.avvplayer.R
import ag.sportradar.avvplayer.config.AVVConfigParser
import ag.sportradar.avvplayer.player.modes.PlayerMode
import ag.sportradar.avvplayer.player.playbackoptions.PlayPosition
import ag.sportradar.avvplayer.player.states.AVVStateObservable
import ag.sportradar.avvplayer.player.states.StateError
import ag.sportradar.avvplayer.streamurlproviding.AVVStreamUrlProviderResult
import android.widget.FrameLayout
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class ErrorOverlayTest {
    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun customMessagesNameTheErrorOfTheirExactCode() {
        val messages = AVVConfigParser().parse(
            """{"videoid": 1, "customUserMessages": {"error2001": "Not in your country", "error200": "No access",
               "error007": "Seven", "trackProgress": "Resume?"}}"""
        ).customUserMessages

        // Codes are matched by value, not by key prefix. 200 gets "No access" although "error2001"
        // starts with "error200", and 7 gets the "error007" text, so leading zeros in the key do
        // not matter.
        assertEquals("No access", messages.getErrorMessageByErrorCode(200))
        assertEquals("Not in your country", messages.getErrorMessageByErrorCode(2001))
        assertEquals("Seven", messages.getErrorMessageByErrorCode(7))
        assertEquals("Resume?", messages.getMessageByKey("trackProgress", "fallback"))
        // The translator takes the localized text from the custom message for internal code 200,
        // and keeps the technical text "denied" and external code 17 as given to create.
        val translated = DefaultErrorTranslator().translate(context, AVVError.create(200, "", "denied", 17), messages)
        assertEquals("No access", translated.localizedDescription)
        assertEquals("denied", translated.technicalDescription)
        assertEquals(17, translated.externalErrorCode)
    }

    @Test
    fun reloadRestoresThePlayerAtItsRestorePosition() {
        val restored = mutableListOf<Pair<PlayPosition, AVVStreamUrlProviderResult.Type>>()
        val position = PlayPosition.absolute(42, TimeUnit.SECONDS)
        val states = AVVStateObservable(object : AVVRestorablePlayer {
            override fun restorePlayer(playPosition: PlayPosition, streamType: AVVStreamUrlProviderResult.Type) {
                restored.add(playPosition to streamType)
            }

            override fun getRestorePosition() = position
        }, PlayerMode.INLINE)
        val error = StateError(AVVError.create(AVVError.Type.StreamAccessLoadError)).also { states.changeState(it) }
        val parent = FrameLayout(context).apply { layout(0, 0, 200, 120) }

        // Parsing an empty config supplies the default skin.
        val view = AVVDefaultErrorOverlay().onCreateErrorView(parent, error.error, AVVConfigParser().parse("{}").skin, error.restorePlayer)

        assertEquals(context.getString(R.string.avv_error_technical_text_short, error.error.internalErrorCode.toString()),
            view.findViewById<TextView>(R.id.technicalMessage)!!.text)
        view.findViewById<TextView>(R.id.reloadButton)!!.performClick()
        // Reload restores at the player's own restore position, 42 s, with the main stream type,
        // and it does so exactly once.
        assertEquals(listOf(position to AVVStreamUrlProviderResult.Type.Main), restored)
    }
}
