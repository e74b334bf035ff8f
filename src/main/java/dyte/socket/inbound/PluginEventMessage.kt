package dyte.socket.inbound

import kotlinx.serialization.json.JsonObject
import socket.events.EventPayload

/**
 * plugin-event / plugin-data push: the payload kept as raw JSON.
 */
data class PluginEventMessage(
    val payload: JsonObject,
) : EventPayload()
