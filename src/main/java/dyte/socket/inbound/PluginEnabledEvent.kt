package dyte.socket.inbound

import kotlinx.serialization.Serializable
import socket.events.EventPayload

/**
 * enable-plugin push: which plugin, and the user who enabled it.
 */
@Serializable
data class PluginEnabledEvent(
    val pluginId: String,
    val enabledBy: String = "",
) : EventPayload()
