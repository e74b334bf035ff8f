/*
 * Private chat permission flags decoded from JSON; each flag is nullable and becomes null when its
 * key is absent, with can_send and can_receive mapped from snake_case.
 */
package io.evbenor.core.network.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ChatPrivatePermissions(
    @SerialName("can_send")
    val canSend: Boolean? = null,
    @SerialName("can_receive")
    val canReceive: Boolean? = null,
    val text: Boolean? = null,
    val files: Boolean? = null,
)
