/*
 * Settles the transport's ICE-connected result from its events: close or disconnect completes it
 * with false, connected with true, and other names are ignored. emit simply delegates to
 * handleEvent.
 */
package app.hive

import kotlinx.coroutines.flow.FlowCollector

internal class EventCollector(private val transport: HiveTransport) : FlowCollector<HiveEvent> {
    override suspend fun emit(value: HiveEvent) {
        handleEvent(value)
    }

    suspend fun handleEvent(event: HiveEvent) {
        when (event.eventName) {
            "close", "disconnect" -> {
                getIceConnectedFor(transport).complete(false)
            }
            "connected" -> {
                getIceConnectedFor(transport).complete(true)
            }
        }
    }
}
