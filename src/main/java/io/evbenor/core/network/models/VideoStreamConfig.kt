/*
 * Serializable pair of integer settings: one for mobile, one for desktop.
 */
package io.evbenor.core.network.models

import kotlinx.serialization.Serializable

@Serializable
data class VideoStreamConfig (
    val mobile: Int,
    val desktop: Int,
)
