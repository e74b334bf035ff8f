package socket2

/**
 * Connection options for RoomSocket: the query parameters sent with the handshake.
 */
class SocketOptions(val query: Map<String, String>)
