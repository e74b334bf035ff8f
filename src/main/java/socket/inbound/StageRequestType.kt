/*
 * The values that the joinRoom reply's stageStatus can take.
 */
package socket.inbound

enum class StageRequestType {
    REQUESTED_TO_JOIN_STAGE,
    ACCEPTED_TO_JOIN_STAGE,
    ON_STAGE,
}
