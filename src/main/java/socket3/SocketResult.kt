package socket3

/**
 * Base of the failure reasons a SockratesResult carries (HttpError, ProtocolError, UrlResult).
 */
sealed class SocketResult
