/*
 * Holds an optional ssrc integer that stays null when serialized input omits it.
 */
package dyte.socket.inbound

import kotlinx.serialization.Serializable

@Serializable
internal class Rtx(
    private val ssrc: Int? = null
)
