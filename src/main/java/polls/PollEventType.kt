/*
 * Maps each poll request and event kind to a numeric code from SignalingProtocol.encode, always
 * with protocol version 3.
 */
package polls

import id.SignalingProtocol

enum class PollEventType(value: Int) {
    CREATE_POLL(0),
    GET_POLLS(1),
    VOTE_POLL(2),
    UPDATE_POLL(3);

    private val protocolVersion = 3

    val code: Int = SignalingProtocol.encode(protocolVersion, value)
}
