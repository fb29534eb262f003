/*
 * Robolectric tests of LiveMatchService against a local HTTP server: each poll serves a fixtures
 * JSON body, starts a fresh service pointed at it with fixture id 2 and key "k", waits for the
 * first poll and the main-thread work it posts, then returns the text of notification 1.
 */
package org.sustur.sustur_mobile

import android.app.*
import android.content.Intent
import android.os.Looper
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LiveMatchServiceTest {
    /**
     * Port 0 lets the system pick a free port; the server starts with the test instance and stops
     * after each test.
     */
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply { start() }
    private lateinit var service: LiveMatchService

    @After
    fun stop() = server.stop(0)

    private fun poll(fixtures: String, status: Int = 200): String {
        // removeContext throws when no handler is registered yet, so runCatching lets the first
        // call pass.
        runCatching { server.removeContext("/") }
        server.createContext("/") {
            val body = """{"data":{"fixtures":[$fixtures]}}""".toByteArray()
            // Any key but "k" gets 401; the body is written whatever the status, and length 0
            // means chunked.
            it.sendResponseHeaders(if (it.requestHeaders.getFirst("X-App-Key") == "k") status else 401, 0)
            it.responseBody.use { out -> out.write(body) }
        }
        val intent = Intent().putExtra("fixtureId", 2).putExtra("appKey", "k")
            .putExtra("pollUrl", "http://127.0.0.1:${server.address.port}/")
        service = Robolectric.buildService(LiveMatchService::class.java, intent).create().startCommand(0, 1).get()
        // The single-thread scheduler runs in submission order, so once this empty task finishes
        // the first poll has too; shutdown happens only later on the main thread, so this submit
        // is still accepted.
        service.poller!!.submit {}.get()
        // Runs what the poll posted to the main thread, such as the LiveScoreUpdate.
        shadowOf(Looper.getMainLooper()).idle()
        return shadowOf(service.getSystemService(NotificationManager::class.java)).getNotification(1)
            .extras.getCharSequence(Notification.EXTRA_TEXT).toString()
    }

    private fun fixture(id: Int, completed: Boolean) =
        """{"id":$id,"score":"$id-0","live_minute":"67'","status_label":"FT","is_completed":$completed,"is_live":${!completed}}"""

    @Test
    fun showsMatchingFixtureScore() {
        // Only fixture 2 matches the intent's id, so the text is "2-0 67'" and polling continues.
        assertEquals("2-0 67'", poll(fixture(1, false) + "," + fixture(2, false)))
        assertFalse(service.poller!!.isShutdown)
        // A matching fixture without score or status fields yields an empty text.
        assertEquals("", poll("""{"id":2}"""))
    }

    @Test
    fun errorStatusOrNoMatchChangesNothing() {
        // A 500 reply and a list without fixture 2 both leave the placeholder from onStartCommand.
        assertEquals("Waiting for the score", poll(fixture(2, false), 500))
        assertEquals("Waiting for the score", poll(fixture(1, false)))
    }

    @Test
    fun completedMatchStopsService() {
        assertEquals("2-0 FT", poll(fixture(2, true)))
        assertTrue(service.poller!!.isShutdown)
        // A completed match shows its label, shuts down the poller and stops the service itself.
        assertTrue(shadowOf(service).isStoppedBySelf)
    }
}
