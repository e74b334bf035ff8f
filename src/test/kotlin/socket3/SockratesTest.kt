/*
 * Runs a Ktor Netty WebSocket server on a free loopback port and drives the Sockrates client
 * against it. Each test sets the server's behaviour through onOpen, which runs when a client
 * connects, and onRequest, which receives every binary frame decoded as a SocketMessage. Text
 * frames from the client go to texts, and client state changes go to states. Both channels are
 * unlimited, so the server loop and the listener never suspend on them. The tests cover matching a
 * reply by messageId, the response timeout, and the heartbeat exchange.
 */
package socket3

import io.ktor.server.application.install
import io.ktor.server.engine.embeddedServer
import io.ktor.server.netty.Netty
import io.ktor.server.routing.routing
import io.ktor.server.websocket.DefaultWebSocketServerSession
import io.ktor.server.websocket.WebSockets
import io.ktor.server.websocket.webSocket
import io.ktor.websocket.Frame
import io.ktor.websocket.readBytes
import io.ktor.websocket.readText
import java.net.ServerSocket
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import logging.Logger2
import okio.ByteString.Companion.encodeUtf8
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import socket.SocketMessage

/** The socket-service client against a plain ws:// server on loopback that the test scripts. */
class SockratesTest {
    /**
     * Binding port 0 asks the system for a free port. The socket is closed at once, and the server
     * binds that port a moment later.
     */
    private val port = ServerSocket(0).use { it.localPort }
    /** What the server does with each binary frame it receives. */
    private var onRequest: suspend DefaultWebSocketServerSession.(SocketMessage) -> Unit = {}
    /** What the server does once a client is connected. */
    private var onOpen: suspend DefaultWebSocketServerSession.() -> Unit = {}
    private val texts = Channel<String>(Channel.UNLIMITED)
    /**
     * The server starts while the test instance is being built, with wait = false so construction
     * returns. JUnit builds a new instance for each test method, so each test gets its own server.
     */
    private val server = embeddedServer(Netty, port = port, host = "127.0.0.1") {
        install(WebSockets)
        routing {
            webSocket("/ws") {
                // onOpen runs before the frame loop, so its frames reach the client before any
                // request is read.
                onOpen()
                // The loop ends when the client closes the connection. Frames that are neither
                // binary nor text are ignored.
                for (frame in incoming) when (frame) {
                    is Frame.Binary -> onRequest(SocketMessage.ADAPTER.decode(frame.readBytes()))
                    is Frame.Text -> texts.send(frame.readText())
                    else -> Unit
                }
            }
        }
    }.start(wait = false)

    /**
     * Quiet discards every log level.
     */
    private object Quiet : Logger2 {
        override fun logDebug(message: String) {}
        override fun logInfo(message: String) {}
        override fun logWarn(message: String) {}
        override fun logError(message: String) {}
    }

    private val states = Channel<SockratesState>(Channel.UNLIMITED)
    private val listener = object : SockratesListener {
        override fun onStateChanged(client: Sockrates, newState: SockratesState) {
            // trySend on an unlimited channel does not suspend, which matters because this
            // callback is not a suspending function.
            states.trySend(newState)
        }
    }

    /**
     * Whatever configuration a test passes, autoReconnect is switched off.
     */
    private fun client(config: SockratesConfiguration) =
        Sockrates("ws://127.0.0.1:$port/ws", Quiet, config.copy(autoReconnect = false))

    @After
    fun stop() = server.stop(50, 500)

    @Test
    fun aRequestIsCompletedOnlyByTheReplyCarryingItsId() = runBlocking {
        // A decoy reply with the same event but a different messageId goes out first, then the
        // real one. The result must be "right", so the client matches replies by id, not by
        // arrival order or event.
        onRequest = { request ->
            send(Frame.Binary(true, SocketMessage.ADAPTER.encode(SocketMessage(request.event, "someone-else", "wrong".encodeUtf8()))))
            send(Frame.Binary(true, SocketMessage.ADAPTER.encode(SocketMessage(request.event, request.messageId, "right".encodeUtf8()))))
        }
        val client = client(SockratesConfiguration())
        assertEquals(SockratesResult.Success(Unit), client.connect(listener))

        val result = client.requestResponse(7, "req-1", "ask".encodeToByteArray())

        assertEquals("right", ((result as SockratesResult.Success).value.payload!!.utf8()))
        client.disconnect()
    }

    @Test
    fun aReplyThatNeverComesEndsInTheTimedFailure() = runBlocking {
        // With no onRequest set, the server never answers, so only the 300 ms response timeout can
        // end the request.
        val client = client(SockratesConfiguration(responseTimeoutInMillis = 300))
        client.connect(listener)

        val result = client.requestResponse(7, "req-1", null)

        // The timeout the client reports must be the configured 300 ms.
        assertEquals(300L, ((result as SockratesResult.Failure).reason as HttpError.TimedHttpError).timeoutMillis)
        client.disconnect()
    }

    @Test
    fun eachHeartbeatIsAnsweredAndTheirAbsenceClosesTheSocket() = runBlocking {
        // The server sends a single "2" text frame on connect, and the client must answer "3".
        onOpen = { send(Frame.Text("2")) }
        val client = client(SockratesConfiguration(pingTimeoutInMillis = 500))
        client.connect(listener)

        withTimeout(2000) { assertEquals("3", texts.receive()) }
        // No further heartbeat comes, so the client gives up on the server after the ping timeout.
        val closed = withTimeout(3000) {
            var state = states.receive()
            // Intermediate states are skipped until the first Disconnected arrives, all within the
            // three-second limit.
            while (state !is SockratesState.Disconnected) state = states.receive()
            state
        }
        // The expected close carries the code and reason the client reports for a missed
        // heartbeat.
        assertEquals(SockratesState.Disconnected(3002, "Ping timeout"), closed)
        assertTrue(!client.isOpen())
    }
}
