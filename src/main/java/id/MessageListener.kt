/*
 * Declares a callback for one incoming socket event with its message id and payload.
 */
package id

fun interface MessageListener {
    fun onMessage(event: Int, messageId: String?, payload: ByteArray?)
}
