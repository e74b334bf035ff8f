/*
 * Drives EventHandler with an Authenticator that records each batch's entries into an unbounded
 * channel. Audio and video on/off entries are held back. A disconnect or reconnect attempt is then
 * sent in one batch together with all held entries, in call order. After each send the buffer is
 * empty again.
 */
package events

import app.auth.AuthPayload
import authentication.Authenticator
import callstats3.CallStatsHolder
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.datetime.Clock
import observer.CallStatsObserver
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class EventHandlerTest {
    private val sent = Channel<List<EventEntry>>(Channel.UNLIMITED)
    private val recorder = object : Authenticator {
        override fun authenticate(authPayload: AuthPayload) {}
        override suspend fun sendBatch(batch: EventChunk) {
            sent.send(batch.entries.toList())
        }
    }
    private val handler = EventHandler(recorder, object : CallStatsObserver {}, CallStatsHolder(false))

    /**
     * Returns the entry it passed on, so assertions compare against the same objects the handler
     * received.
     */
    private fun call(entry: EventEntry) = entry.also { handler.callEvent(it, Clock.System.now()) }

    @Test
    fun minorEventsWaitForTheNextMajorOneWhichClosesTheirBatch() = runBlocking {
        val audioOn = call(EventEntry.AudioOnEntry(Clock.System.now(), EventData.EmptyData))
        val videoOn = call(EventEntry.VideoOnEntry(Clock.System.now(), EventData.EmptyData))
        // Nothing arriving within 200 ms shows that the two minor entries are held rather than
        // sent.
        assertNull(withTimeoutOrNull(200) { sent.receive() })

        val disconnect = call(EventEntry.DisconnectEntry(Clock.System.now(), EventData.EmptyData))
        assertEquals(listOf(audioOn, videoOn, disconnect), withTimeout(2000) { sent.receive() })

        // Only videoOff is expected before the reconnect, because the disconnect's batch took
        // audioOn and videoOn.
        val videoOff = call(EventEntry.VideoOffEntry(Clock.System.now(), EventData.EmptyData))
        val reconnect = call(EventEntry.ReconnectAttemptEntry(Clock.System.now(), EventData.EmptyData))
        assertEquals(listOf(videoOff, reconnect), withTimeout(2000) { sent.receive() })
    }
}
