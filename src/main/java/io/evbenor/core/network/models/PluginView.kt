/*
 * Serializable holder for a URL and suggested position, both mutable strings.
 */
package io.evbenor.core.network.models

import kotlinx.serialization.Serializable

@Serializable
data class PluginView(
    var url: String,
    var suggestedPosition: String,
)
