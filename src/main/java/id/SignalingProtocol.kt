/*
 * Builds the integer event codes used on the signaling socket. Each enum turns its small type
 * number into a code once, when the constant is created. Room codes use category 0. Preset codes
 * put category 5 in the upper 16 bits. Media codes set bit 24 instead of going through encode.
 */
package id

object SignalingProtocol {
    /**
     * Shifts category into bit 16 and above and adds code; the two parts stay apart only while
     * code is below 65536, e.g. encode(5, 1) = 327680 + 1 = 327681.
     */
    fun encode(category: Int, code: Int): Int {
        return (category shl 16) + code
    }

    /**
     * Sets bit 24 (16777216) and keeps the lower bits, e.g. withFlag(2) = 16777218; applying it
     * twice gives the same value.
     */
    fun withFlag(code: Int): Int {
        return code or (1 shl 24)
    }

    enum class PresetRequestType(code: Int) {
        GET_USER_PRESET(0),
        UPDATE_USER_PRESET(1);

        /**
         * PROTOCOL must stay declared above code, because enum properties initialise in order and
         * code reads it; this way UPDATE_USER_PRESET gets 327681.
         */
        private val PROTOCOL = 5
        val code: Int = encode(PROTOCOL, code)
    }

    enum class RoomRequestType(type: Int) {
        GET_PEER_INFO(0),
        UPDATE_PEER_INFO(1),
        GET_ROOM_PEERS_INFO(2),
        JOIN_ROOM(3),
        LEAVE_ROOM(4),
        GET_ROOM_INFO(5),
        UPDATE_ROOM_INFO(6),
        CLOSE_ROOM(7),
        STARTED(8),
        STOPPED(9),
        ERRORED(10),
        GET_STAGE_PEERS(11),
        GET_STAGE_REQUESTS(12),
        REQUEST_STAGE_ACCESS(13),
        CANCEL_STAGE_REQUEST(14),
        GRANT_STAGE_REQUEST(15),
        DENY_STAGE_REQUEST(16),
        ROOM_PEER_COUNT(17),
        JOIN_STAGE(18),
        LEAVE_STAGE(19),
        GET_ALL_ADDED_PARTICIPANTS(28),
        BROADCAST_MESSAGE(29),
        KICK(30),
        KICK_ALL(31),
        GET_WAITING_ROOM_REQUESTS(33),
        ACCEPT_WAITING_ROOM_REQUESTS(34),
        WAITING_ROOM_REQUEST_ACCEPTED(35),
        DENY_WAITING_ROOM_REQUESTS(36),
        WAITING_ROOM_REQUEST_REJECTED(37),
        PEER_STAGE_STATUS_UPDATE(38),
        BROADCAST_TO_PEERS(39),
        RECORDING_STARTED(40),
        RECORDING_STOPPED(41),
        RECORDING_PAUSED(42),
        GET_ROOM_STAGE_STATE(43);

        /**
         * With category 0 the code equals the type number, e.g. JOIN_ROOM is 3.
         */
        private var category = 0
        val code: Int = encode(category, type)
    }

    enum class MediaRequestType(type: Int) {
        UNKNOWN(0),
        CREATE_WEBRTC_TRANSPORT(1),
        PRODUCE(2),
        CONSUME(3),
        TOGGLE_PRODUCER(4),
        TOGGLE_CONSUMER(5),
        CLOSE_PRODUCER(6),
        CLOSE_CONSUMER(7),
        JOIN_ROOM(16),
        LEAVE_ROOM(17),
        SELECTED_PEER(18),
        GLOBAL_PIN_PEER(19),
        SELF_JOIN_COMPLETE(20),
        PEER_JOINED_BROADCAST(25),
        PEER_LEAVE_BROADCAST(26),
        PEER_PRODUCER_CREATE_BROADCAST(27),
        PEER_PRODUCER_TOGGLE_BROADCAST(28),
        PEER_PRODUCER_CLOSE_BROADCAST(29),
        GLOBAL_PEER_PIN_BROADCAST(30),
        RECORDING_STARTED_BROADCAST(31),
        RECORDING_STOPPED_BROADCAST(32),
        MEDIA_ROOM_TERMINATION_BROADCAST(36),
        SELECTED_PEER_DIFF(40),
        RENEGOTIATE_SESSION_DESCRIPTION(50),
        KICK_PEER(90),
        KICK_ALL(91),
        HOST_CONTROL_PEER(93),
        HOST_CONTROL_ALL_PEERS(94);

        /**
         * Media codes skip encode; e.g. CONSUME (3) becomes 16777219, which is above every room
         * code declared here.
         */
        val code = withFlag(type)
    }
}
