/*
 * Lists five stage states, each with a camelCase name for string output.
 */
package controllers

import socket.inbound.StageRequestType

enum class StageStatus {
    OFF_STAGE,

    REQUESTED_TO_JOIN_STAGE,

    ACCEPTED_TO_JOIN_STAGE,

    REJECTED_TO_JOIN_STAGE,

    ON_STAGE,
    ;

    /**
     * String templates and logs use these names, so ON_STAGE prints as onStage.
     */
    override fun toString(): String {
        return when (this) {
            OFF_STAGE -> "offStage"
            REQUESTED_TO_JOIN_STAGE -> "requestedToJoinStage"
            ACCEPTED_TO_JOIN_STAGE -> "acceptedToJoinStage"
            REJECTED_TO_JOIN_STAGE -> "rejectedToJoinStage"
            ON_STAGE -> "onStage"
        }
    }

    companion object {
        /**
         * Only three request types map to their same-named states. Null and any other value give
         * OFF_STAGE, so REJECTED_TO_JOIN_STAGE is never returned here.
         */
        fun fromStageType(stageStatus: StageRequestType?): StageStatus =
            when (stageStatus) {
                StageRequestType.REQUESTED_TO_JOIN_STAGE -> REQUESTED_TO_JOIN_STAGE
                StageRequestType.ACCEPTED_TO_JOIN_STAGE -> ACCEPTED_TO_JOIN_STAGE
                StageRequestType.ON_STAGE -> ON_STAGE
                else -> OFF_STAGE
            }
    }
}
