/*
 * Feeds raw data-channel texts into a receive-only HiveTransport's handler and checks which parsed
 * DCMessages its event flow surfaces, and in what order. Some texts are whole messages; others are
 * split into indexed chunks and sent out of order, including one message that never gets all its
 * chunks. A collector forwards the parsedMessage of each "datachannel" event into an unbounded
 * channel, and the test reads exactly four.
 */
package app.hive

import app.support.TextSink
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import minemex.HiveUnifiedPlan
import org.junit.Assert.assertEquals
import org.junit.Test
import webrtc.TransportDirection

/** Data-channel messages as the hive transport hands them on: whole DCMessages, chunks joined. */
class DataChannelReassemblyTest {
    /**
     * Discards all three kinds of text, so the transport under test prints nothing.
     */
    private object Quiet : TextSink {
        override fun emit(message: String) {}
        override fun report(message: String) {}
        override fun accept(message: String) {}
    }

    private fun message(type: String) = """{"type":"$type","payload":{"from":"peer-2","n":1}}"""

    /**
     * Cuts text into pieces of ceil(length / count) characters, so a 50-character text with count
     * 3 gives pieces of 17, 17 and 16. Each piece is wrapped with the shared id, the count and its
     * index, and JsonPrimitive escapes the piece's quotes.
     */
    private fun chunks(id: String, text: String, count: Int): List<String> =
        text.chunked((text.length + count - 1) / count).mapIndexed { index, piece ->
            """{"id":"$id","count":$count,"chunkIndex":$index,"chunk":${kotlinx.serialization.json.JsonPrimitive(piece)}}"""
        }

    @Test
    fun chunksAreJoinedPerIdInIndexOrderAndAnIncompleteMessageNeverSurfaces() = runBlocking {
        val scope = CoroutineScope(Dispatchers.Default)
        val transport = HiveTransport(
            TransportConfig(
                transportId = "t-1", direction = TransportDirection.RecvOnly, handlerFactory = HiveUnifiedPlan.factory(),
                iceServers = emptyList(), rtpCapabilities = null, appData = null, extra = null, metadata = null,
            ),
            scope,
            Quiet,
        )
        val received = Channel<DCMessage>(Channel.UNLIMITED)
        // UNDISPATCHED runs the collector on this thread until its first suspension, so it is
        // already collecting before the loop below emits. Otherwise an event could be emitted
        // before collection began.
        scope.launch(start = CoroutineStart.UNDISPATCHED) {
            transport.events.collect { if (it.eventName == "datachannel") received.send((it.data as Map<*, *>)["parsedMessage"] as DCMessage) }
        }
        val first = chunks("m-1", message("first"), 3)
        val second = chunks("m-2", message("second"), 2)
        val broken = chunks("m-3", message("broken"), 2)
        // As the handler hands on each data-channel text.
        for (text in listOf(message("plain"), first[2], second[1], first[0], broken[0], second[0], first[1], message("last"))) {
            // In this order, second completes at second[0], the sixth text, and first completes at
            // first[1], the seventh. That gives plain, second, first, last. broken gets only chunk
            // 0 of 2.
            transport.handler.events.emit(HiveEvent("datachannel", mapOf("channel" to null, "message" to text)))
        }

        // broken[0] is emitted before the texts that complete second and first. If an incomplete
        // message surfaced, it would take one of these four slots and the assertion would fail. If
        // fewer than four arrive, the 2000 ms timeout fails the test.
        val types = withTimeout(2000) { List(4) { received.receive() } }.map { it.type }
        assertEquals(listOf("plain", "second", "first", "last"), types)
        // Cancelling the scope stops the collector launched above, which would otherwise run on
        // Default after the test.
        scope.cancel()
    }
}
