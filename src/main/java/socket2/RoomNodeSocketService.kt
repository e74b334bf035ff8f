/*
 * Keeps a socket.io connection to a room node and carries messages both ways. init, or emit for a
 * new peer id, builds the connection URL and query, and createSocket attaches handlers to the new
 * socket. Those handlers forward connection changes to the SocketEventManager. Server messages are
 * parsed on a single-thread scope, passed to listeners, and then dispatched to the consumer and
 * kick handlers. Outgoing requests are wrapped as type/payload JSON on the send-message event, and
 * sendWithAck, requestString and sendEventAndAwait build on each other in that order. init must
 * run before emit, connect or any send, since they read lateinit fields.
 */
package socket2

import app.util2.BaseService
import app.util2.MeetingError
import app.util2.Result
import app.util2.SocketResponseError
import controllers.ControllerContainer
import io.socket.client.Ack
import observability.AppLogger
import dyte.socket.inbound.ConsumerClosedModel
import dyte.socket.inbound.ConsumerModel
import app.room2.PeerSession
import app.models.MeetingSessionInfo
import app.signal.events.RequestMethod
import app.signal.events.WebSocketEvent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.newSingleThreadContext
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import java.net.URLEncoder
import java.util.logging.Handler
import java.util.logging.Level
import java.util.logging.LogRecord
import java.util.logging.Logger
import java.util.concurrent.ExecutorService
import java.util.concurrent.atomic.AtomicBoolean
import socket.events.EventName
import socket.events.EventPayload

/**
 * Shares the socket, the kicked and reconnecting flags and the serial dispatcher between socket
 * callbacks and suspend calls from the service scope.
 */
internal class RoomNodeSocketService(val controllerContainer: ControllerContainer) :
    BaseService(), SocketService {
    private lateinit var socket: RoomSocket
    private lateinit var roomNodeUrl: String
    /**
     * Set by markKicked and cleared by emit, so once kicked, server messages are dropped until
     * the socket is rebuilt for a new peer id.
     */
    private var kicked: Boolean = false
    /**
     * Set by the manager's reconnect handler and cleared by the next connect event, so that event
     * is logged as a reconnect instead of a first connect.
     */
    private var reconnecting: Boolean = false
    /**
     * Message handlers launched on this one-thread dispatcher never run in parallel. It is
     * replaced after disconnect closes it, so it is a var.
     */
    private var serialDispatcher = newSingleThreadContext("SocketSerialScope")
    private var scope: CoroutineScope = CoroutineScope(serialDispatcher)

    private val eventBus = SocketEventManager()
    /**
     * Leaves out a key whose value is null. For example, a method whose value is "x" with a null
     * payload gives {"type":"x"}, and a null method and null payload give {}.
     */
    private fun createPacket(method: RequestMethod?, payload: JsonElement?): JsonObject {
        val packet = hashMapOf<String, JsonElement>()
        if (method != null) {
            method.value?.let {
                packet["type"] = JsonPrimitive(it)
            }
        }
        if (payload != null) {
            packet["payload"] = payload
        }
        return JsonObject(packet)
    }

    private fun createSocket(
        socketUrl: String,
        query: Map<String, String>,
    ): RoomSocket {
        // Sets the field before handlers are attached, so later reads of socket see this instance.
        socket = RoomSocket(socketUrl, SocketOptions(query))
        val sock = socket.socket
        sock.on("connect") {
            if (reconnecting) {
                AppLogger.debug("SocketController | Socket Reconnected")
                reconnecting = false
            } else {
                AppLogger.debug("SocketController | Socket Connected")
            }
            eventBus.submitConnectionEvent(ConnectionEvent.Connected)
        }

        sock.on("disconnect") {
            AppLogger.debug("SocketController | Socket Disconnected")
            // The reason is read from the first callback argument as a String.
            eventBus.submitConnectionEvent(
                ConnectionEvent.Disconnected(
                    1000,
                    it[0] as String,
                ),
            )
        }
        sock.on("error") {
            AppLogger.debug(
                "SocketController | Socket Connection error -> " +
                    ((it.firstOrNull() as? Exception)?.message ?: "Socket error")
            )
        }
        // Reconnect events are registered on the socket's manager through io(), not on the socket
        // itself.
        sock.io().on("reconnect") {
            AppLogger.debug("SocketController | Socket Reconnecting")
            reconnecting = true
            eventBus.submitConnectionEvent(ConnectionEvent.Reconnecting)
        }
        // The first argument is cast to Int and passed on as the attempt number.
        sock.io().on("reconnect_attempt") {
            AppLogger.debug("SocketController | Socket Reconnection attempt -> ${it.firstOrNull()}")
            eventBus.submitConnectionEvent(
                ConnectionEvent.ReconnectionAttemptFailed(it[0] as Int),
            )
        }
        sock.on("ping") {
        }
        sock.on("pong") {
        }

        sock.on("message") {
        }

        sock.on("event://server-simple-message") { response ->
            // When the server asks for an acknowledgement, its Ack is the last argument.
            val ack = (response.lastOrNull() as? Ack)?.let { serverAck -> { reply: Any -> serverAck.call(reply) } }
            // Messages are ignored once this peer has been kicked
            if (!kicked) {
                // The scope field is read each time a message arrives, so a scope rebuilt by
                // ensureSerialScope is picked up without registering the handler again.
                scope.launch {
                    try {
                        // Only the first argument is read. If it is null, nothing is parsed and no
                        // ack is sent.
                        val data = response.first()?.toString()
                        if (data != null) {
                            val packet = controllerContainer.messageParser.parse(data)
                            eventBus.submitMessageEvent(packet)
                            // Listeners receive the packet before the built-in handlers below run
                            // for it.
                            dispatchEvent(packet.eventType, packet.payload, ack)
                        }
                    } catch (e: Exception) {
                        // Any parse or dispatch exception still answers the server with an empty
                        // ack, so a server waiting on it gets a reply.
                        AppLogger.warnException("SocketController | Failed to handle server message", e)
                        ack?.invoke("")
                        return@launch
                    }
                }
            }
        }
        return socket
    }

    /**
     * Only roomUrl is URL-encoded. Pairs follow HashMap iteration order, not the order written.
     */
    private fun buildConnectionUrl(
        host: String,
        peerId: String,
        roomUrl: String,
        authToken: String,
    ): String {
        val query = hashMapOf<String, String>(
            "roomURL" to URLEncoder.encode(roomUrl, "UTF-8"),
            "peerId" to peerId,
            "authToken" to authToken,
            "version" to "0.5.0",
        )
        val queryParams = HashMap<String, String>()
        for ((key, value) in query) {
            queryParams[key] = value
        }
        val urlBuilder = StringBuilder(host)
        if (queryParams.isNotEmpty()) {
            urlBuilder.append("?")
            val keys = queryParams.keys.toList()
            for (i in keys.indices) {
                val key = keys[i]
                urlBuilder.append(key).append("=").append(queryParams[key])
                // The separator goes only between pairs, so the four pairs give three '&', as in
                // h?a=1&b=2&c=3&d=4.
                if (i < keys.size - 1) {
                    urlBuilder.append("&")
                }
            }
        }
        return urlBuilder.toString()
    }

    /**
     * Does nothing unless mediaUtils is a PeerSession.
     */
    private fun handleConsumerClosed(
        socketModel: ConsumerClosedModel
    ) {
        (controllerContainer.mediaUtils as? PeerSession)?.setStatusListener(socketModel)
    }

    /**
     * The casts assume the parser gives the payload type that matches the event. A mismatch throws
     * ClassCastException, which the message handler catches and answers with an empty ack. Other
     * event types reach only the listeners.
     */
    private fun dispatchEvent(
        event: WebSocketEvent,
        model: EventPayload?,
        ack: ((Any) -> Unit)?,
    ) {
        when (event) {
            WebSocketEvent.WEB_SOCKET_NEW_CONSUMER -> handleConsumerNew(
                model as ConsumerModel,
                ack = ack
            )
            WebSocketEvent.WEB_SOCKET_CLOSE_CONSUMER -> handleConsumerClosed(
                model as ConsumerClosedModel
            )
            // Only sets the flag. Later messages are dropped by the check in the message handler.
            WebSocketEvent.WEB_SOCKET_KICKED -> markKicked()
            else -> {}
        }
    }

    private fun markKicked() {
        kicked = true
    }

    /**
     * The ack is sent from the syncMedia callback. If mediaUtils is not a PeerSession, the server
     * gets no ack.
     */
    private fun handleConsumerNew(
        consumer: ConsumerModel,
        ack: ((Any) -> Unit)?
    ) {
        controllerContainer.mediaSoupController.setListener(consumer)
        (controllerContainer.mediaUtils as? PeerSession)?.syncMedia(consumer, {
            ack?.invoke("")
        })
    }


    /**
     * Runs in the service scope. A null reply and the string "NO ACK" become distinct MeetingError
     * failures, and any other string is returned as is.
     */
    override suspend fun sendWithAck(
        method: RequestMethod,
        data: JsonElement?,
    ): Result<String, MeetingError> {
        return withContext(serviceScope.coroutineContext) {
            val packet = createPacket(method, data).toString()
            val response = socket.emitWithAck(EventName.SEND_MESSAGE.url, packet)
            if (response == null) {
                Result.Failure(
                    MeetingError(
                        SocketResponseError.Get_Socket_Response_Is_Null,
                        "Expected response from server is Null",
                    ),
                )
            } else if (response == "NO ACK") {
                Result.Failure(
                    MeetingError(
                        SocketResponseError.Get_Socket_Response_Timeout,
                        "Server is not responding in within given time limit",
                    ),
                )
            } else {
                Result.Success(response)
            }
        }
    }

    /**
     * Unlike sendWithAck, it sends the payload unchanged, without the type/payload wrapper.
     */
    override suspend fun parsePayloadToString(payload: JsonObject): String {
        return withContext(serviceScope.coroutineContext) {
            // A "NO ACK" reply (no ack in time, or a disconnect) fails like a null one.
            socket.emitWithAck(EventName.SEND_MESSAGE.url, payload.toString()).takeIf { it != "NO ACK" }
                ?: throw Exception("Room node response is null or timed out")
        }
    }

    override suspend fun requestString(method: RequestMethod, data: JsonElement?): String {
        // A null or "NO ACK" reply throws the MeetingError that sendWithAck gives for it.
        return when (val result = sendWithAck(method, data)) {
            is Result.Success -> result.value
            is Result.Failure -> throw result.value
        }
    }

    /**
     * Registration is launched and not awaited, so a message arriving right after this call may
     * miss the listener.
     */
    override fun addMessageEventListener(event: WebSocketEvent, listener: MessageEventListener) {
        serviceScope.launch {
            eventBus.addMessageEventListener(event, listener)
        }
    }

    /**
     * Launched like addMessageEventListener, so the listener may not be registered yet when this
     * call returns.
     */
    override fun addConnectionEventListener(listener: ConnectionEventListener) {
        serviceScope.launch {
            eventBus.addConnectionEventListener(listener)
        }
    }


    override fun disconnect() {
        // The socket only exists once init or emit has created it
        if (::socket.isInitialized) {
            socket.disconnect()
        }
        // Closing shuts down the serial executor. connect rebuilds it through ensureSerialScope
        // before reconnecting.
        serialDispatcher.close()
    }

    private fun ensureSerialScope() {
        // A rebuild happens only when the executor is shut down, so repeated connects reuse a live
        // dispatcher.
        if ((serialDispatcher.executor as? ExecutorService)?.isShutdown == true) {
            serialDispatcher = newSingleThreadContext("SocketSerialScope")
            scope = CoroutineScope(serialDispatcher)
        }
    }

    /**
     * Returns as soon as the send is launched. Errors from emit are not seen by the caller.
     */
    override suspend fun sendEvent(method: RequestMethod, data: JsonElement?) {
        serviceScope.launch {
            val packet = createPacket(method, data).toString()
            socket.emit(EventName.SEND_MESSAGE.url, packet)
        }
    }

    override fun emit(peerId: String) {
        // roomNodeUrl is set only by init, so init must run before this or the lateinit read
        // throws. The new peer has not been kicked.
        kicked = false
        val socketUrl = buildConnectionUrl(
            roomNodeUrl,
            peerId,
            controllerContainer.metaController.roomName,
            controllerContainer.metaController.authToken,
        )
        // Unlike init, this query has an added EIO entry, and roomURL here is not encoded while
        // the URL built above encodes it.
        val query = hashMapOf<String, String>(
            "roomURL" to controllerContainer.metaController.roomName,
            "peerId" to peerId,
            "authToken" to controllerContainer.metaController.authToken,
            "version" to "0.5.0",
            "EIO" to "4",
        )
        // The new socket is not connected yet. connect must be called next.
        socket = createSocket(socketUrl, query)
    }

    /**
     * Assumes init or emit has set socket. Otherwise the lateinit read throws.
     */
    override suspend fun connect() {
        withContext(serviceScope.coroutineContext) {
            ensureSerialScope()
            if (!socket.isConnected()) {
                socket.connect()
            }
        }
    }


    /**
     * The cast to T is unchecked because of erasure, so a wrong T fails where the caller uses the
     * value, not here.
     */
    override suspend fun <T> sendEventAndAwait(
        method: RequestMethod,
        data: JsonElement?,
    ): T {
        val response = requestString(method, data)
        val packet = controllerContainer.messageParser.parse(response)
        return packet.payload as T
    }

    /**
     * Stores roomNodeUrl for later emit calls and builds the first socket for the participant id.
     * It does not connect.
     */
    suspend fun init(meetingInfo: MeetingSessionInfo) {
        AppLogger.info("RoomNodeSocketService::init::")
        withContext(serviceScope.coroutineContext) {
            controllerContainer.metaController.meetingTitle = meetingInfo.title
            roomNodeUrl = meetingInfo.roomNodeLink
            val socketUrl = buildConnectionUrl(
                roomNodeUrl,
                controllerContainer.metaController.participantId,
                controllerContainer.metaController.roomName,
                controllerContainer.metaController.authToken,
            )
            val query = hashMapOf<String, String>(
                "roomURL" to controllerContainer.metaController.roomName,
                "peerId" to controllerContainer.metaController.participantId,
                "authToken" to controllerContainer.metaController.authToken,
                "version" to "0.5.0",
            )
            socket = createSocket(socketUrl, query)
            // Route the socket library's own logging (java.util.logging) through the app logger
            if (socketLogHandlerInstalled.compareAndSet(false, true)) {
            Logger.getLogger("io.socket").addHandler(object : Handler() {
                // WARNING and above go to warn, INFO to info, FINE to info, and CONFIG, FINER and
                // FINEST fall through to debug.
                override fun publish(record: LogRecord) = when {
                    record.level.intValue() >= Level.WARNING.intValue() -> warning(record.message, record.thrown)
                    record.level == Level.INFO -> info(record.message, record.thrown)
                    record.level == Level.FINE -> fine(record.message)
                    else -> finest(record.message)
                }

                override fun flush() {}

                override fun close() {}

                fun info(message: String, throwable: Throwable?) {
                    if (throwable != null) {
                        AppLogger.debugException(message, throwable)
                    } else {
                        AppLogger.info(message)
                    }
                }

                fun fine(message: String) {
                    AppLogger.info(message)
                }

                fun finest(message: String) {
                    AppLogger.debug(message)
                }

                fun warning(message: String, throwable: Throwable?) {
                    if (throwable != null) {
                        AppLogger.warnException(message, throwable)
                    } else {
                        AppLogger.warn(message)
                    }
                }
            })
            }
        }
    }

    private companion object {
        val socketLogHandlerInstalled = AtomicBoolean(false)
    }
}
