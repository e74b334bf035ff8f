/*
 * Transport direction, send or receive, with private maps between each constant and its name.
 */
package io.evbenor.media

internal enum class TransportDirection {

    send,
    recv;

    companion object {

        private val directionsByName = mapOf("send" to send, "recv" to recv);

        private val namesByDirection = mapOf(send to "send", recv to "recv");

    }


}
