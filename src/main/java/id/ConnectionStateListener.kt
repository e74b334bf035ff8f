/*
 * Declares a callback that receives each new socket connection state.
 */
package id

import socket3.SockratesState

fun interface ConnectionStateListener {
    fun onStateChanged(sockratesState: SockratesState)
}
