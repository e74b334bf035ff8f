/*
 * Enumerates plugin events, each carrying a fixed integer code from 14 to 24, with no entry for
 * 21.
 */
package app.plugin2

enum class PluginEvent(val code: Int) {
    GET_PEER(code = 14),
    GET_PEERS(code = 15),
    CHAT_MESSAGE(code = 16),
    GET_ROOM_NAME(code = 17),
    GET_DISPLAY_TITLE(code = 18),
    GET_PLUGIN_INITIATOR(code = 19),
    CUSTOM_PLUGIN_EVENT_TO_PARENT(code = 20),
    PEER_JOINED(code = 22),
    PEER_LEFT(code = 23),
    SEND_DATA(code = 24);
}
