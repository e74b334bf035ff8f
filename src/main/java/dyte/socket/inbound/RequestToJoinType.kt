package dyte.socket.inbound

/**
 * Why a peer asks to join the stage.
 */
enum class RequestToJoinType {
    REQUEST_TO_PRESENT,
}
