/*
 * Holds include and exclude string arrays; exclude accepts null, but with no default its key must
 * still appear.
 */
package io.evbenor.core.network.models

import kotlinx.serialization.Serializable

@Serializable
data class PluginFiles(
    val include: Array<String>, val exclude: Array<String>?
)
