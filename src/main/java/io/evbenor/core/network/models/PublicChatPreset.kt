/*
 * Serializable boolean flags for a public chat, with no receive flag, unlike the private preset.
 */
package io.evbenor.core.network.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class PublicChatPreset(
    @SerialName("can_send")
    val canSend: Boolean,
    val text: Boolean,
    val files: Boolean,
)
