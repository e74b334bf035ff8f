/*
 * Callback that receives each ConnectionEvent submitted to the registered connection listeners.
 */
package socket2

interface ConnectionEventListener {
    fun onConnectionEvent(event: ConnectionEvent)
}
