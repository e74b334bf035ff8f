/*
 * Keeps a registry of connection listeners and a registry of message listeners per event type, and
 * fans submitted events out to them. Every add and submit call launches onto one single-threaded
 * coroutine scope. Registration and delivery therefore run in launch order, and callers return
 * before the work happens.
 */
package socket2

import app.signal.events.WebSocketEvent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.newSingleThreadContext
import socket.events.InboundMeetingEvent

class SocketEventManager {
    // Single-threaded scope so the listener collections are only touched serially
    private var scope: CoroutineScope = CoroutineScope(SupervisorJob() + newSingleThreadContext("SocketEventSerialScope"))
    private val connectionListeners = LinkedHashSet<ConnectionEventListener>()
    /**
     * Each event's listener set is a LinkedHashSet, so listeners are called in registration order
     * and a listener added twice for the same event is kept once.
     */
    private val messageListeners = HashMap<WebSocketEvent, MutableSet<MessageEventListener>>()

    fun addConnectionEventListener(listener: ConnectionEventListener) {
        scope.launch {
            connectionListeners.add(listener)
        }
    }

    fun addMessageEventListener(
        event: WebSocketEvent,
        listener: MessageEventListener,
    ) {
        scope.launch {
            messageListeners[event]
                ?.add(listener) ?: run { messageListeners[event] = linkedSetOf(listener) }
        }
    }

    /**
     * Delivery reaches only listeners whose add was launched earlier; a listener added after this
     * call misses this event.
     */
    fun submitConnectionEvent(socketIoConnectionEvent: ConnectionEvent) {
        scope.launch {
            for (listener in connectionListeners) {
                listener.onConnectionEvent(socketIoConnectionEvent)
            }
        }
    }

    fun submitMessageEvent(messageEvent: InboundMeetingEvent) {
        scope.launch {
            notifyMessageEventListeners(messageEvent)
        }
    }

    private suspend fun notifyMessageEventListeners(event: InboundMeetingEvent) {
        if (messageListeners.isEmpty()) return
        val listeners = messageListeners[event.eventType]
        if (listeners.isNullOrEmpty()) return
        // Each suspending listener is awaited before the next one is called.
        for (listener in listeners) {
            listener.onMessageEvent(event)
        }
    }
}
