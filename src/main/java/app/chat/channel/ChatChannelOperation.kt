/*
 * Each operation pairs its code with a shared version of 4, which SignalingProtocol.encode
 * combines into the operationId.
 */
package app.chat.channel

import id.SignalingProtocol

internal enum class ChatChannelOperation(
    code: Int,
) {
    CREATE_CHAT_CHANNEL(
        0,
    ),
    GET_CHAT_CHANNEL(
        1,
    ),
    DEPRECATED_GET_ALL_CHAT_CHANNELS(
        2,
    ),
    GET_CHANNEL_MEMBERS(
        3,
    ),
    UPDATE_CHAT_CHANNEL(
        4,
    );

    private val version = 4

    val operationId: Int = SignalingProtocol.encode(version, code)
}
