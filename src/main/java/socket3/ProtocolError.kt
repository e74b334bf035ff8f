/*
 * Protocol failure results carrying a code, an optional message and, in one variant, the exception
 * behind it.
 */
package socket3

sealed class ProtocolError(private val code: Int, private val message: String?) : SocketResult() {
    class ExceptionalProtocolError(code: Int, message: String?, private val cause: Exception) : ProtocolError(code, message)
    class SimpleProtocolError(code: Int, message: String?) : ProtocolError(code, message)
}
