package app.plugin

import id.SignalingProtocol

/**
 * Codes are explicit, so reordering entries keeps them; changing a code or protocolVersion changes
 * every encoded id.
 */
enum class PluginAction(code: Int) {
    GET_PLUGINS(0),
    ADD_PLUGIN(1),
    ENABLE_PLUGIN_FOR_ROOM(2),
    DISABLE_PLUGIN_FOR_PEERS(3),
    ENABLE_PLUGIN_FOR_PEERS(4),
    DISABLE_PLUGIN_FOR_ROOM(5),
    REMOVE_PLUGIN(6),
    CUSTOM_PLUGIN_EVENT_TO_ROOM(7),
    CUSTOM_PLUGIN_EVENT_TO_PEERS(8),
    STORE_INSERT_KEYS(9),
    STORE_GET_KEYS(10),
    STORE_DELETE_KEYS(11),
    STORE_DELETE(12);

    private val protocolVersion = 2

    // Encoded event id built from the protocol version and the action code
    val wireId = SignalingProtocol.encode(protocolVersion, code)
}
