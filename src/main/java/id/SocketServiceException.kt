/*
 * Error raised when a socket request cannot produce a response.
 */
package id

class SocketServiceException(override val message: String) : RuntimeException(message)
