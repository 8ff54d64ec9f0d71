/*
 * Tests the heartbeat's state stream against a mock server. The helper queues the given bodies in
 * order, so the first body answers the initialization request and later ones answer validations.
 * Validations run once per 30 s interval as the scheduler is advanced.
 */
package ag.sportradar.avvplayer.player.mediasession.heartbeat

import ag.sportradar.avvplayer.player.error.AVVError
import io.reactivex.schedulers.TestScheduler
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class AVVHeartbeatManagerTest {
    private val server = MockWebServer()
    /**
     * Beats are scheduled on this clock, so time passes only when a test advances it.
     */
    private val scheduler = TestScheduler()

    @After
    fun tearDown() = server.shutdown()

    private fun heartbeat(vararg bodies: String) = AVVHeartbeatManager(
        AVVHeartbeat.Builder()
            .enabled(true)
            .initializePath(server.url("/init").toString())
            .validationPath(server.url("/validate").toString())
            .time(30)
            .build()
    ).also { bodies.forEach { body -> server.enqueue(MockResponse().setBody(body)) } }
        .start(scheduler)
        .test()

    @Test
    fun initialisesThenBeatsEachInterval() {
        val states = heartbeat("""{"status": "success", "data": "ticket-1"}""", """{"status": "success"}""", """{"success": true}""")

        // Initialization completes without any scheduler time passing; only the beats wait on the
        // clock.
        states.assertValues(AVVHeartbeatState.Initializing, AVVHeartbeatState.Active)
        // 60 s at a 30 s interval gives two validations, each reported as Beating.
        scheduler.advanceTimeBy(60, TimeUnit.SECONDS)

        states.assertValues(AVVHeartbeatState.Initializing, AVVHeartbeatState.Active, AVVHeartbeatState.Beating, AVVHeartbeatState.Beating)
        assertEquals("/init", server.takeRequest().path)
        assertEquals("/validate", server.takeRequest().path)
    }

    @Test
    fun failsWith500WhenTheInitialisationGivesNoTicket() {
        val states = heartbeat("""{"status": "error", "message": "no session", "code": 3}""")

        // An error status on initialization leaves no ticket, and its code 3 becomes the external
        // error code.
        states.assertError { it is AVVError && it.internalErrorCode == 500 && it.externalErrorCode == 3 }
    }

    @Test
    fun failsWith501WhenAValidationIsRefused() {
        val states = heartbeat("""{"status": "success", "data": "ticket-1"}""", """{"status": "error", "code": 9}""")
        // The first validation is due after exactly one interval.
        scheduler.advanceTimeBy(30, TimeUnit.SECONDS)

        states.assertError { it is AVVError && it.internalErrorCode == 501 }
    }
}
