package dyte.socket.inbound

import kotlinx.serialization.Serializable
import socket.events.EventPayload

/**
 * disable-plugin push: which plugin.
 */
@Serializable
data class PluginDisabledEvent(
    val pluginId: String,
) : EventPayload()
