/*
 * Wraps one Sockrates client bound to a room, peer and token, using a wss URL on the socket-edge
 * host. send, requestResponse, connect and disconnect all switch to workContext before touching
 * the client. connect registers a listener that forwards handshake messages to the listeners
 * registered for that message's event, and forwards state changes to the state listeners.
 * updatePeerId replaces both the URL and the client, so connect must run again afterwards. clear
 * drops every listener but leaves the connection as it is.
 */
package id

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import logging.Logger2
import observability.CoreLogger
import socket.SocketMessage
import socket3.HttpError
import socket3.Sockrates
import socket3.SockratesConfiguration
import socket3.SockratesListener
import socket3.SockratesResult
import socket3.SockratesState
import kotlin.random.Random

class SockratesSocketService(
    baseDomain: String,
    private var peerId: String,
    private val roomName: String,
    private val authToken: String,
    private val useMediaV2: Boolean,
    private val workContext: CoroutineDispatcher = Dispatchers.IO,
) : SocketService {
    companion object UrlBuilder {
        /**
         * Holds 36 characters, digits then lowercase letters, and randomSuffix draws from all of
         * them.
         */
        private val HEX_DIGITS = "0123456789abcdefghijklmnopqrstuvwxyz".toCharArray()

        private fun buildSocketUrl(
            host: String,
            peerId: String,
            roomId: String,
            authToken: String,
            useMediaV2: Boolean,
            ping: Boolean,
        ): String {
            // Values are interpolated without URL encoding, so they reach the query string exactly
            // as given; every caller in this class passes ping as true.
            return "wss://$host/ws?" +
                "roomID=$roomId" +
                "&peerID=$peerId" +
                "&authToken=$authToken" +
                "&useMediaV2=$useMediaV2" +
                "&ping=$ping"
        }

        /**
         * Builds correlation ids such as "p1" becoming "p1-" followed by five random characters.
         */
        private fun appendRandomSuffix(peerId: String): String {
            return peerId + "-" + randomSuffix(5)
        }

        /**
         * Uses kotlin.random's default generator; a length of 5 gives 36^5 = 60,466,176 possible
         * suffixes.
         */
        private fun randomSuffix(length: Int): String {
            val builder = StringBuilder()
            for (i in 0 until length) {
                val value = Random.nextInt(HEX_DIGITS.size)
                builder.append(HEX_DIGITS[value])
            }
            return builder.toString()
        }

        /**
         * For a base domain "a.io" this yields "socket-edge.a.io".
         */
        private fun edgeHost(baseDomain: String) = "socket-edge.$baseDomain"
    }

    /**
     * Plain HashMap with no locking; the sets come from mutableSetOf, so a listener registered
     * twice for one event is stored once, and dispatch runs in registration order.
     */
    private val listenersByType: MutableMap<Int, MutableSet<MessageListener>> = HashMap()
    /**
     * Insertion-ordered, so state listeners are notified in the order they were added.
     */
    private val stateListeners: MutableSet<ConnectionStateListener> = LinkedHashSet()
    private val host = edgeHost(baseDomain)

    private var url = buildSocketUrl(
        host,
        peerId,
        roomName,
        authToken,
        useMediaV2,
        true,
    )
    /**
     * Uses the same configuration that updatePeerId rebuilds; keep both in step when changing it.
     */
    private var client = Sockrates(
        url,
        LogAdapter,
        SockratesConfiguration(
            disconnectOnPingTimeout = true,
            autoReconnect = false,
            retryConnectionOnFailure = true,
        ),
    )

    /**
     * If a listener throws, forEach stops and the remaining listeners are skipped; onStateChanged
     * below swallows only IllegalArgumentException.
     */
    private fun notifyStateListeners(state: SockratesState) {
        stateListeners.forEach { it.onStateChanged(state) }
    }

    /**
     * The payload is converted once per listener, and a null payload is passed on as null.
     */
    private fun dispatchToListeners(message: SocketMessage) {
        if (listenersByType.isEmpty()) {
            return
        }
        val messageListenerSet: Set<MessageListener> = listenersByType[message.event] ?: return
        if (messageListenerSet.isEmpty()) {
            return
        }
        messageListenerSet.forEach {
            it.onMessage(message.event, message.messageId, message.payload?.toByteArray())
        }
    }

    /**
     * Failures are only logged, never thrown. Without a messageId, the correlation id is built
     * from the current peerId, so it follows later updatePeerId calls.
     */
    override suspend fun send(type: Int, data: ByteArray?, messageId: String?) = withContext(workContext) {
        when (
            val result = client.sendRequest(
                event = type,
                correlationId = messageId ?: appendRandomSuffix(peerId),
                payload = data,
            )
        ) {
            is SockratesResult.Failure -> CoreLogger.error(
                "SocketService::send event $type::failed ${result.reason}",
            )

            is SockratesResult.Success -> Unit
        }
    }

    /**
     * Only closes the client; registered listeners stay in place until clear is called.
     */
    override suspend fun disconnect() {
        CoreLogger.info("SockratesSocketService::disconnect::")
        withContext(workContext) {
            client.disconnect()
        }
    }

    /**
     * Creates the set on the first registration for an event and adds to it on later ones.
     */
    override fun addMessageListener(event: Int, listener: MessageListener) {
        listenersByType[event].let {
            if (it == null) {
                listenersByType[event] = mutableSetOf(listener)
            } else {
                it.add(listener)
            }
        }
    }

    override fun addStateListener(listener: ConnectionStateListener) {
        stateListeners.add(listener)
    }

    /**
     * Success returns the payload bytes, or null if the response has no payload. Simple and
     * exceptional HTTP errors also return null, so callers cannot tell them apart from an empty
     * payload. Only a timeout throws, e.g. a 5000 ms timeout gives "SocketService response timeout
     * after 5000ms".
     */
    override suspend fun requestResponse(type: Int, data: ByteArray?, messageId: String?): ByteArray? =
        withContext(workContext) {
            when (
                val response = client.requestResponse(
                    event = type,
                    correlationId = messageId ?: appendRandomSuffix(peerId),
                    payload = data,
                )
            ) {
                is SockratesResult.Success -> response.value.payload?.toByteArray()
                is SockratesResult.Failure -> {
                    val failure = response.reason
                    CoreLogger.error("SocketService::requestResponse event $type::failure $failure")
                    when (failure) {
                        is HttpError.ExceptionalHttpError -> {
                            null
                        }

                        is HttpError.SimpleHttpError -> {
                            null
                        }

                        is HttpError.TimedHttpError -> {
                            throw SocketServiceException(
                                "SocketService response timeout after ${failure.timeoutMillis}ms",
                            )
                        }
                    }
                }
            }
        }

    /**
     * Leaves an empty set in the map; dispatchToListeners returns early on an empty set.
     */
    override fun removeMessageListener(event: Int, listener: MessageListener) {
        listenersByType[event]?.remove(listener)
    }

    /**
     * The new client has no listener attached, and the previous client is dropped without being
     * disconnected, so a live connection should be disconnected before this call and connected
     * again after it.
     */
    override fun updatePeerId(peerId: String) {
        CoreLogger.info("SockratesSocketService::refreshUrl::$peerId")
        this.peerId = peerId
        url = buildSocketUrl(
            host,
            peerId,
            roomName,
            authToken,
            useMediaV2,
            true,
        )
        client = Sockrates(
            url,
            LogAdapter,
            SockratesConfiguration(
                disconnectOnPingTimeout = true,
                autoReconnect = false,
                retryConnectionOnFailure = true,
            ),
        )
    }

    /**
     * A new SockratesListener is created on each call; a failed connect is logged and not thrown,
     * so callers learn the outcome only through state listeners.
     */
    override suspend fun connect() {
        CoreLogger.debug("SockratesSocketService::connect::")
        withContext(workContext) {
            val connectResult = client.connect(
                object : SockratesListener {
                    override fun onHandshake(client: Sockrates, message: SocketMessage) {
                        super.onHandshake(client, message)
                        dispatchToListeners(message)
                    }

                    override fun onStateChanged(client: Sockrates, newState: SockratesState) {
                        super.onStateChanged(client, newState)
                        // Only IllegalArgumentException is ignored here; any other exception from
                        // a state listener propagates into the client's callback.
                        try {
                            notifyStateListeners(newState)
                        } catch (e: IllegalArgumentException) {
                            // errors thrown by state listeners are ignored
                        }
                    }
                },
            )

            when (connectResult) {
                is SockratesResult.Failure -> CoreLogger.error(
                    "SocketService::connect::failed ${connectResult.reason}",
                )

                is SockratesResult.Success -> CoreLogger.info("SocketService::connect::success")
            }
        }
    }

    /**
     * Removes listeners here and on the client but leaves the connection open.
     */
    fun clear() {
        CoreLogger.info("SockratesSocketService::clear::")
        listenersByType.clear()
        stateListeners.clear()
        client.clearListeners()
    }

    /**
     * Forwards each of the client's four log levels to the matching CoreLogger level.
     */
    private object LogAdapter : Logger2 {
        override fun logDebug(message: String) {
            CoreLogger.debug(message)
        }

        override fun logInfo(message: String) {
            CoreLogger.info(message)
        }

        override fun logWarn(message: String) {
            CoreLogger.warn(message)
        }

        override fun logError(message: String) {
            CoreLogger.error(message)
        }
    }
}
