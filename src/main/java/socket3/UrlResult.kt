/*
 * Connection states for one URL, reported as SocketResult values; only Failed also keeps the
 * exception that caused it.
 */
package socket3

sealed class UrlResult(private val url:String) : SocketResult() {
    class Failed(url : String, private val cause : Exception) : UrlResult(url)
    class Connecting(url : String) : UrlResult(url)
    class Connected(url : String) : UrlResult(url)
    class Disconnected(url : String) : UrlResult(url)
    class TimedOut(url : String) : UrlResult(url)
}
