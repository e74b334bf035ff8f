/*
 * Serializable single-field payload carrying an action string, visible only within this module.
 */
package io.evbenor.core.network.models

import kotlinx.serialization.Serializable

@Serializable
internal data class PauseRecordingModelV2(
    val action: String
)
