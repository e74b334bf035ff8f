/*
 * Keeps one WebSocket connection open through a Ktor client and turns its frames into listener
 * callbacks and state events. connect opens the session, arms the ping watchdog and launches a
 * reader coroutine. The reader answers heartbeat text frames, passes other text to the listener,
 * decodes binary frames for the FrameHandlers keyed by event code, and treats a close frame or the
 * end of the stream as a disconnect. A read failure outside a deliberate close closes the session
 * and, with auto-reconnect on, runs the backoff loop inside the reader. All coroutines share one
 * supervised IO scope, and the state field decides which path acts.
 */
package socket3

import backoff.Backoff
import backoff.DefaultBackoff
import logging.Logger2
import io.ktor.client.HttpClient
import io.ktor.client.plugins.ResponseException
import io.ktor.client.plugins.websocket.DefaultClientWebSocketSession
import io.ktor.client.plugins.websocket.WebSockets
import io.ktor.client.plugins.websocket.webSocketSession
import io.ktor.http.URLParserException
import io.ktor.websocket.CloseReason
import io.ktor.websocket.Frame
import io.ktor.websocket.close
import io.ktor.websocket.readBytes
import io.ktor.websocket.readReason
import io.ktor.websocket.readText
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.awaitCancellation
import kotlinx.coroutines.cancel
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.delay
import kotlinx.coroutines.job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout
import socket.SocketMessage
import socket3.HttpError.ExceptionalHttpError
import socket3.HttpError.SimpleHttpError
import socket3.HttpError.TimedHttpError
import socket3.ProtocolError.SimpleProtocolError

class Sockrates(
    private val url: String,
    private val logger: Logger2,
    private val config: SockratesConfiguration = SockratesConfiguration(),
    private val backoff: Backoff = DefaultBackoff(jitter = true)
) {
    /**
     * Set by connect and passed to each reader; direct calls on it are null-safe, so events before
     * connect go nowhere.
     */
    internal var listener: SockratesListener? = null

    // Socket connection
    private var session: DefaultClientWebSocketSession? = null
    /**
     * True while tryReconnection's loop runs. It blocks a second loop and makes connect refuse,
     * and disconnect clears it so it can also stop a loop while the state is CLOSED.
     */
    private var reconnecting = false

    // Coroutines
    private var reconnectJob: Job? = null
    /**
     * Watchdog timer. When it fires it launches the close into pingTimeoutJob, and each server
     * heartbeat replaces it.
     */
    private var pingJob: Job? = null
    private var pingTimeoutJob: Job? = null

    // State-tracking
    private val httpClient = HttpClient { install(WebSockets) }
    /**
     * Closing paths set CLOSING before the session close and CLOSED after it, so concurrent
     * handlers read a shutdown in progress and skip their own close or reconnect.
     */
    private var state = ReadyState.CLOSED
    private var lastEvent: SockratesState = SockratesState.Disconnected(
        CloseReason.Codes.NORMAL.code.toInt(),
        "Client has not started connection yet"
    )

    /**
     * Handlers keyed by the decoded message's event code; requestResponse adds and removes its own
     * entry here.
     */
    private val listeners = EventBus<Int, FrameHandler>(logger)

    /**
     * SupervisorJob stops a failing child, such as a reader, from cancelling its siblings.
     * cancelChildren in disconnect leaves the scope usable for a later connect.
     */
    private val scope = CoroutineScope(
        Dispatchers.IO + SupervisorJob()
    )

    companion object Heartbeat {
        // The server's heartbeat frame
        private fun matches(frame: Frame.Text): Boolean = frame.readText() == "2"
    }

    // Response handling

    private suspend fun handleBinaryFrame(frame: Frame.Binary, listener: SockratesListener?) {
        // The frame is decoded once, and the registered FrameHandlers are dispatched before the
        // listener's callback is queued.
        val binary = frame.readBytes()
        val message = decodeFrame(binary)
        notifyListeners(message)
        runOnDispatcher(BinaryMessageDispatch(listener, this, frame, message))
    }

    private suspend fun handleTextFrame(frame: Frame.Text, listener: SockratesListener?) {
        // A heartbeat is consumed here and never reaches the listener.
        if (Heartbeat.matches(frame)) {
            handleCustomPing()
        } else {
            runOnDispatcher(TextMessageDispatch(listener, this, frame))
        }
    }

    private suspend fun handleCloseFrame(frame: Frame.Close, listener: SockratesListener?) {
        // Marked CLOSED before any callback, so isOpen is already false when listeners react and a
        // later read exception is ignored.
        state = ReadyState.CLOSED

        // readReason gives null when the frame has no code, as with the bare Frame.Close built
        // after the reader loop. GOING_AWAY (1001) is reported then.
        val closeReason = frame.readReason() ?: CloseReason(
            CloseReason.Codes.GOING_AWAY,
            "Connection closed by server."
        )

        runOnDispatcher(CloseDispatch(listener, this, closeReason))
        emitEvent(SockratesState.Disconnected(closeReason.code.toInt(), closeReason.message))
    }

    private fun notifyListeners(frame: SocketMessage) {
        listeners.dispatch(frame.event) { handler ->
            handler.handleFrame(this, frame.event, frame)
        }
    }

    private suspend fun handleCustomPing() {
        // Each heartbeat restarts the watchdog. With the default 30000 ms, the session is closed
        // about 30 s after the last heartbeat if the server stops sending them.
        cancelPingJob()

        sendPingFrame()

        if (shouldDisconnectOnPingTimeout(config))
            schedulePingTimeout(config.pingTimeoutInMillis)
    }

    // Exception handling
    // Closes the socket when an exception is caught and retries the connection if auto-reconnect is on

    private suspend fun onExceptionWhileReadingSocket(
        exception: Exception,
        listener: SockratesListener?
    ) {
        // CLOSING or CLOSED means disconnect, the ping watchdog or a close frame already ended the
        // session, so the exception is expected and no reconnect starts.
        when (state) {
            ReadyState.CLOSING, ReadyState.CLOSED -> {
                // Do nothing
            }
            else -> {
                logger.warn("Sockrates: Detected disconnection! Trying to reconnect..")

                // Close if connection is open or ignore
                cancelPingJob()
                val closeReason = CloseReason(
                    CloseReason.Codes.GOING_AWAY,
                    "Detected disconnection! Trying to reconnect..."
                )

                // Leaving the state CLOSED lets tryReconnection pass its isOpen guard.
                state = ReadyState.CLOSING

                this.session?.close(closeReason)

                state = ReadyState.CLOSED

                // notify
                runOnDispatcher(ExceptionDispatch(listener, this, exception))
                emitEvent(SockratesState.Disconnected(closeReason.code.toInt(), closeReason.message))

                // let's reconnect
                if (config.autoReconnect) {
                    // Runs inside this reader coroutine, so disconnect's cancelChildren also stops
                    // the loop. On success the loop launches a new reader into reconnectJob.
                    tryReconnection()
                }
            }
        }
    }

    // Reading the session
    private suspend fun launchSessionReader(
        session: DefaultClientWebSocketSession,
        listener: SockratesListener?
    ): Job = scope.launch {
        // The session answers the server's close frame itself and just ends the channel, so a
        // close while OPEN is reported after the loop.
        try {
            for (frame in session.incoming) {
                when (frame) {
                    is Frame.Text -> handleTextFrame(frame, listener)
                    is Frame.Binary -> handleBinaryFrame(frame, listener)
                    is Frame.Close -> handleCloseFrame(frame, listener)
                    else -> Unit
                }
            }
            if (state == ReadyState.OPEN)
                handleCloseFrame(session.closeReason.await()?.let { Frame.Close(it) } ?: Frame.Close(), listener)
        } catch (ex: Exception) {
            // This catch also receives cancellation of the reader, and the state check in
            // onExceptionWhileReadingSocket keeps a deliberate cancel from reconnecting.
            onExceptionWhileReadingSocket(ex, listener)
        }
    }

    // Initiating connection
    private suspend fun connectInternal(): DefaultClientWebSocketSession {
        state = ReadyState.CONNECTING
        emitEvent(SockratesState.Closing)

        try {
            // The state becomes OPEN only after the handshake returns. On failure it goes back to
            // CLOSED so later connect calls are not blocked, and the exception is rethrown.
            return httpClient.webSocketSession(url)
                .also { state = ReadyState.OPEN }
        } catch (ex: Exception) {
            state = ReadyState.CLOSED

            throw ex
        }
    }

    // Reconnection logic
    private suspend fun reconnectInternal(): DefaultClientWebSocketSession {
        // Cancellation is rethrown untouched so disconnect can stop the loop. Other failures are
        // reported and then rethrown so tryReconnection waits out a backoff delay.
        return try {
            emitEvent(SockratesState.AttemptingReconnect(this.backoff.attempts))
            connectInternal()
        } catch (ex: CancellationException) {
            throw ex
        } catch (ex: Exception) {
            logger.debug("Sockrates: reconnection exception -> ${ex.message}")
            emitEvent(SockratesState.ReconnectAttemptFailed(this.backoff.attempts))
            throw ex
        }
    }

    /**
     * Example: with the default cap of 10, retrying stops once backoff.attempts reaches 10, or as
     * soon as the session is open.
     */
    private fun canRetry(): Boolean =
        backoff.attempts < config.maxReconnectionAttempts && !isOpen()

    private suspend fun tryReconnection() {
        if (isOpen() || reconnecting) return

        this.reconnecting = true

        emitEvent(SockratesState.Closed)

        // The only exit is canRetry turning false. A successful reconnect makes isOpen true, and
        // the next check breaks out.
        while (true) {
            if (canRetry()) {
                try {
                    this.session = reconnectInternal()
                } catch (cex: CancellationException) {
                    throw cex
                } catch (_: Exception) {
                    delay(backoff.nextDelay())
                }
            } else {
                break
            }
        }

        this.reconnecting = false

        // After success the attempt counter is reset for the next outage, the watchdog is re-armed
        // and a reader starts on the new session.
        if (isOpen()) {
            this.backoff.reset()
            this.cancelPingJob()
            if (shouldDisconnectOnPingTimeout(config))
                schedulePingTimeout(config.pingTimeoutInMillis)

            this.session?.let { session ->
                this.reconnectJob = launchSessionReader(session, this.listener)
            }

            emitEvent(SockratesState.Reconnected)
        } else {
            emitEvent(SockratesState.Reconnecting)
        }
    }

    // Ping handling
    private fun cancelPingJob() {
        // This stops a pending timer, but not a close already launched into pingTimeoutJob.
        if (pingJob?.isActive == true) {
            pingJob?.cancel()
        }
    }

    private fun shouldDisconnectOnPingTimeout(config: SockratesConfiguration): Boolean =
        config.disconnectOnPingTimeout

    private fun schedulePingTimeout(pingTimeout: Long) {
        try {
            this.pingJob = scheduleAfter(pingTimeout) {
                this.pingTimeoutJob = this.scope.launch {
                    disconnectOnPingTimeout()
                }
            }
        } catch (ex: Exception) {
            logger.error("Sockrates: Ping timeout exception -> ${ex.message}")
        }
    }

    private suspend fun disconnectOnPingTimeout() {
        // These early returns avoid closing the session twice when disconnect, a close frame or a
        // read failure got there first.
        if (this.state == ReadyState.CLOSED)
            return

        if (this.state == ReadyState.CLOSING)
            return

        logger.debug("Sockrates: Closing websocket session on Ping timeout...")

        this.state = ReadyState.CLOSING

        // The reader is cancelled while the state is CLOSING, so its catch starts no reconnect,
        // and a ping timeout leaves the client disconnected.
        this.reconnectJob?.cancel()

        this.session?.close(CloseReason(3002, "Ping timeout"))

        this.state = ReadyState.CLOSED

        logger.info("Sockrates: Websocket session closed on Ping timeout!")
        emitEvent(SockratesState.Disconnected(3002, "Ping timeout"))
    }

    // E/D
    private fun decodeFrame(payload: ByteArray): SocketMessage = MessageCodec.decode(payload)
    private fun encodeFrame(frame: SocketMessage): ByteArray = MessageCodec.encode(frame)

    // Requests
    suspend fun requestResponse(
        event: Int,
        correlationId: String?,
        payload: ByteArray?
    ): SockratesResult<SocketMessage, HttpError> {
        if (isOpen().not())
            return SockratesResult.Failure(SimpleHttpError(event, correlationId))

        // The deferred is a child of the scope's job, so disconnect's cancelChildren cancels it
        // and the wait ends in the generic catch as ExceptionalHttpError.
        val deferredResponse = CompletableDeferred<SocketMessage>(this.scope.coroutineContext.job)
        val corrId = correlationId ?: "abcd"

        val listener = ResponseListener(corrId, this, deferredResponse)

        // The handler is registered before sending, so an immediate reply is not missed, and the
        // finally block removes it on every outcome.
        this.addListener(event, listener)

        try {
            this.sendRequest(event, corrId, payload)

            // With the default 20000 ms, a missing reply after 20 s yields TimedHttpError.
            return withTimeout(this.config.responseTimeoutInMillis) {
                SockratesResult.Success(deferredResponse.await())
            }
        } catch (tex: TimeoutCancellationException) {
            logger.error("Sockrates: requestResponse timeout after ${config.responseTimeoutInMillis}ms!!")

            return SockratesResult.Failure(
                TimedHttpError(event, correlationId, config.responseTimeoutInMillis)
            )
        } catch (ex: Exception) {
            logger.error("Sockrates: exception in requestResponse -> ${ex.message}")

            return SockratesResult.Failure(
                ExceptionalHttpError(event, correlationId, ex)
            )
        } finally {
            // remove listener
            this.removeListener(event, listener)
        }
    }

    suspend fun sendRequest(
        event: Int,
        correlationId: String?,
        payload: ByteArray?
    ): SockratesResult<Unit, ProtocolError> {
        if (isOpen().not())
            return SockratesResult.Failure(SimpleProtocolError(event, correlationId))

        return withContext(this.scope.coroutineContext) {
            sendRequestBody(event, correlationId, payload, this@Sockrates)

            SockratesResult.Success(Unit)
        }
    }

    // Sending frames
    suspend fun sendText(text: String) {
        session?.send(Frame.Text(text))
    }

    suspend fun sendBinary(buffer: ByteArray) {
        // fin = true sends the whole buffer as one unfragmented frame.
        session?.send(Frame.Binary(fin = true, buffer))
    }

    private suspend fun sendPingFrame() {
        // Answer to the server's heartbeat
        this.sendText("3")
    }

    suspend fun connect(listener: SockratesListener): SockratesResult<Unit, UrlResult> {
        // The loop repeats only after a failed handshake with retryConnectionOnFailure on, waiting
        // 800 ms each time. Every other path returns or throws.
        while (true) {
            if (isOpen())
                return SockratesResult.Failure(UrlResult.Connected(this.url))

            if (this.state == ReadyState.CONNECTING || this.reconnecting)
                return SockratesResult.Failure(UrlResult.Disconnected(this.url))

            if (this.state == ReadyState.CLOSING)
                return SockratesResult.Failure(UrlResult.TimedOut(this.url))

            // Stored before connecting, so events emitted during the handshake already reach this
            // listener.
            this.listener = listener

            try {
                logger.info("Sockrates: connecting..")

                // Create a client that's connected to a server
                val newSession = connectInternal()

                this.session = newSession

                cancelPingJob()
                if (shouldDisconnectOnPingTimeout(config))
                    schedulePingTimeout(config.pingTimeoutInMillis)

                // Kept in reconnectJob so the ping watchdog can cancel this reader.
                this.session?.let { session ->
                    reconnectJob = launchSessionReader(session, listener)
                }

                logger.info("Sockrates: connected to ${this.session?.call}")

                runOnDispatcher { this@Sockrates.listener?.onOpen(this) }

                emitEvent(SockratesState.Open)

                return SockratesResult.Success(Unit)
            } catch (ex: CancellationException) {
                logger.error("Sockrates: error while connecting: ${ex.message}")

                emitEvent(SockratesState.Connecting)

                throw ex
            } catch (ex: URLParserException) {
                logger.error("Sockrates: error while connecting: Invalid WS URL ${ex.message}")

                emitEvent(SockratesState.Connecting)

                return SockratesResult.Failure(UrlResult.Connecting(this.url))
            } catch (ex: ResponseException) {
                // The server answered the upgrade request with an HTTP error status.
                logger.error("Sockrates: error while connecting: ${ex.response.status.value}; ${ex.message}")

                if (this.config.retryConnectionOnFailure)
                    delay(800)
                else
                    return SockratesResult.Failure(UrlResult.Failed(this.url, ex))
            } catch (ex: Exception) {
                logger.error("Sockrates: error while connecting: ${ex.message}")

                emitEvent(SockratesState.Connecting)

                if (this.config.retryConnectionOnFailure)
                    delay(800)
                else
                    return SockratesResult.Failure(UrlResult.Failed(this.url, ex))
            }
        }

    }

    suspend fun disconnect() {
        // A CLOSED client that is still reconnecting is not idle, so it is closed here. A second
        // call during CLOSING returns.
        if (this.state == ReadyState.CLOSED && !this.reconnecting) {
            return
        }
        if (this.state == ReadyState.CLOSING) {
            return
        }

        this.reconnecting = false
        this.state = ReadyState.CLOSING

        logger.info("Sockrates: Closing websocket session...")

        // Cancelling the scope's children before closing stops the reader, ping timers and any reconnect loop
        // running in the reader. The state is already CLOSING, so the reader's exception path
        // ignores the close.
        this.scope.coroutineContext.cancelChildren()

        val closeReason = CloseReason(CloseReason.Codes.NORMAL, "Connection closed by client")

        this.session?.close(closeReason)

        this.state = ReadyState.CLOSED

        logger.info("Sockrates: Websocket session closed")

        runOnDispatcher(DisconnectDispatch(this, closeReason))

        emitEvent(SockratesState.Disconnected(closeReason.code.toInt(), closeReason.message))
    }

    /**
     * Only OPEN counts. CONNECTING and CLOSING clients refuse requests.
     */
    fun isOpen() = state == ReadyState.OPEN

    private suspend fun emitEvent(state: SockratesState) {
        lastEvent = state
        runOnDispatcher { listener?.onStateChanged(this, lastEvent) }
    }

    // Adding/removing listeners
    fun addListener(event: Int, listener: FrameHandler): Boolean {
        return listeners.addListener(event, listener)
    }

    fun removeListener(event: Int, listener: FrameHandler): Boolean {
        return listeners.removeListener(event, listener)
    }

    fun clearListeners() {
        listeners.clear()
    }

    // Scheduling tasks
    @Throws(CancellationException::class)
    private fun scheduleAfter(
        timeoutMillis: Long,
        block: () -> Unit
    ): Job {
        // The block runs only if the job survives the delay, which is how cancelPingJob disarms
        // the watchdog.
        return this.scope.launch {
            delay(timeoutMillis)
            block()
        }
    }

    /**
     * The caller suspends until the callback finishes, so a slow callback also holds up the reader
     * loop that triggered it.
     */
    private suspend fun runOnDispatcher(block: () -> Unit) {
        withContext(Dispatchers.Default) { block() }
    }

    class SetTimeoutCoroutine(
        private val timeoutMillis: Long,
        private val onTimeout: () -> Unit,
        private val client: Sockrates,
    ) {
        suspend fun run() {
            try {
                withTimeout(timeoutMillis) {
                    SetTimeoutDelayCoroutine().run()
                }
            } catch (e: TimeoutCancellationException) {
                onTimeout()
            } catch (e: CancellationException) {
                return
            } catch (e: Exception) {
                client.logger.e("Sockrates: setTimeout exception -> $e")
            }
        }

        class SetTimeoutDelayCoroutine {
            suspend fun run() {
                // Suspends until the surrounding timeout cancels it
                awaitCancellation()
            }
        }
    }
}
