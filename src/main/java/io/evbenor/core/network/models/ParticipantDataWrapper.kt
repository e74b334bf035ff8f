/*
 * Serializable pairing of a participant record with its preset, both required when decoding.
 */
package io.evbenor.core.network.models

import kotlinx.serialization.Serializable

@Serializable
internal data class ParticipantDataWrapper(
    val participant: ParticipantData,
    val preset: ParticipantPreset
)
