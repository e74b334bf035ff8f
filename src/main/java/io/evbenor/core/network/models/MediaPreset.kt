/*
 * Serializable preset whose single field maps the JSON key can_produce to a string.
 */
package io.evbenor.core.network.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class MediaPreset(
  @SerialName("can_produce") val canProduce: String,
)
