/*
 * Lifecycle events passed to onStateChanged. Reconnect variants carry the backoff attempt count,
 * and Disconnected carries a close code and reason.
 */
package socket3

sealed class SockratesState {
    data class AttemptingReconnect(val attemptNumber: Int) : SockratesState()
    object Connecting : SockratesState()
    object Open : SockratesState()
    object Closing : SockratesState()
    data class Disconnected(val code: Int, val reason: String) : SockratesState()
    data class ReconnectAttemptFailed(val attemptNumber: Int) : SockratesState()
    object Reconnecting : SockratesState()
    object Reconnected : SockratesState()
    object Closed : SockratesState()
}
