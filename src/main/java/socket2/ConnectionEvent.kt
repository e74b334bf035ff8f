/*
 * Models connection lifecycle events; Disconnected carries code and reason, failed reconnection
 * attempts carry a number.
 */
package socket2

sealed class ConnectionEvent {
    object Connected : ConnectionEvent()

    data class Disconnected(val code: Int, val reason: String) : ConnectionEvent()

    object Reconnecting : ConnectionEvent()

    data class ReconnectionAttemptFailed(val attemptNumber: Int) : ConnectionEvent()
}
