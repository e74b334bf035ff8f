/*
 * Serializable single-layout preset settings; both fields are optional and decode to null when
 * missing.
 */
package io.evbenor.core.network.models

import kotlinx.serialization.Serializable

@Serializable
data class UserPresetSingleTheme(var maxVideoCount: Int? = null, var videoFit: String? = null)
