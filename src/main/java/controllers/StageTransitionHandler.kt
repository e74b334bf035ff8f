/*
 * Declares a suspending stage transition that takes mic and camera flags with enter and exit
 * callbacks, plus a transition check for each media permission.
 */
package controllers

interface StageTransitionHandler {
    suspend fun handleStageTransition(
        isMicEnabled: Boolean,
        isCameraEnabled: Boolean,
        enterStage: () -> Unit,
        exitStage: () -> Unit,

    )

    fun canTransition(permissionType: MediaPermission): Boolean
}
