/*
 * Three failure results that share a status code and an optional message; the variants add either
 * a caught exception or a timeout in milliseconds.
 */
package socket3

sealed class HttpError(private val code: Int, private val message: String?) : SocketResult() {
    class ExceptionalHttpError(code: Int, message: String?, private val cause: Exception) : HttpError(code, message)
    class TimedHttpError(code: Int, message: String?, val timeoutMillis: Long) : HttpError(code, message)
    class SimpleHttpError(code: Int, message: String?) : HttpError(code, message)
}
