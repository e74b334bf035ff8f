/*
 * Lists the six states a connection can be in, New through Closed.
 */
package app.hive

internal enum class ConnectionState {
    New,
    Connecting,

    Connected,
    Failed,

    Disconnected,
    Closed
}
