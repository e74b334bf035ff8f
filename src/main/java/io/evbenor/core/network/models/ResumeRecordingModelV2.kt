/*
 * Serializable model carrying a single string, encoded as the "action" property.
 */
package io.evbenor.core.network.models

import kotlinx.serialization.Serializable

@Serializable
data class ResumeRecordingModelV2(val action: String)
