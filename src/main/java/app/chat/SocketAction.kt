/*
 * Lists the chat socket actions. Each code comes from SignalingProtocol.encode applied to group 1
 * and the entry's value, and requests and listeners are keyed by that code.
 */
package app.chat

import id.SignalingProtocol

enum class SocketAction(value: Int) {
    GET_MESSAGES(0),
    SEND_MESSAGE_TO_ROOM(1),
    SEND_MESSAGE_TO_PEERS(2),
    EDIT_MESSAGE(3),
    DELETE_MESSAGE(4),
    GET_PAGINATED_MESSAGES(5),
    SEND_MESSAGE_TO_CHANNEL(6),
    SEARCH_CHANNEL_MESSAGES(7),
    GET_ALL_CHAT_CHANNELS(8),
    MARK_CHANNEL_INDEX_AS_READ(9),
    ;

    private val group = 1

    val code: Int =
        SignalingProtocol.encode(group, value)
}
