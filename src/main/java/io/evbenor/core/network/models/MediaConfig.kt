/*
 * Serializable pair of VideoConfig settings, one for video and one for screenshare.
 */
package io.evbenor.core.network.models

import kotlinx.serialization.Serializable

@Serializable internal data class MediaConfig(val video: VideoConfig, val screenshare: VideoConfig)
