/*
 * Requests camera and microphone access, plus Bluetooth when isAndroid12OrLater reports true,
 * through the platform permissions utilities, and reports the outcome through onGranted or
 * onDenied callbacks. handleStageTransition suspends the caller and passes launchRequests wrapped
 * callbacks that resume it. launchRequests first asks for the whole set in one call. If that call
 * returns false, it asks for microphone and camera one at a time, and dispatchResult merges those
 * separate answers. The requesting flag and the permissions list are shared state that each launch
 * resets.
 */
package controllers

import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

/***
 * PermissionController
 * abstraction for managing and requesting recording permissions
 */

internal class PermissionController(controller: ControllerContainer) :
    AbstractPermissionController(controller), StageTransitionHandler {

    /**
     * Set after the first batch callback fires, so a later callback from the same batch request is
     * ignored.
     */
    private var requesting = false

    /**
     * Holds the entries of the most recent batch request, each created with granted false; cleared
     * and refilled on every launch.
     */
    private val permissions: ArrayList<Permission> = arrayListOf()

    private fun launchRequests(
        microphone: Boolean,
        camera: Boolean,
        onGranted: () -> Unit,
        onDenied: () -> Unit
    ) {
        // Reset here so the callbacks of this new batch are accepted even if an earlier request
        // already set the flag.
        requesting = false
        var permissionsToCheck: ArrayList<MediaPermission> = arrayListOf()

        if (camera) {
            permissionsToCheck.add(MediaPermission.CAMERA)
        }

        if (microphone) {
            permissionsToCheck.add(MediaPermission.MICROPHONE)
        }

        // Bluetooth joins only the batch list, never the per-permission requests below.
        if (controllerContainer.platformUtilsProvider.platformPermissionsUtils.isAndroid12OrLater()) {
            permissionsToCheck.add(MediaPermission.BLUETOOTH)
        }

        permissions.clear()
        permissionsToCheck.forEach { permissions.add(Permission(it, false)) }

        // Null means no answer has arrived yet; dispatchResult returns early while a requested
        // permission is still null.
        var microphoneAccessGranted: Boolean? = null
        var cameraAccessGranted: Boolean? = null

        // A false return selects the per-permission path; on true, only the gated batch callbacks
        // report the outcome.
        if (!controllerContainer.platformUtilsProvider.platformPermissionsUtils.requestPermissions(
                permissions, {
                    if (!requesting) {
                        onGranted();  requesting = true
                    }
                }, {
                    if (!requesting) {
                        onDenied(); requesting = true
                    }
                }
            )
        ) {

            // With neither requested, dispatchResult receives both flags false and reaches its
            // final onDenied.
            if (!microphone && !camera) {
                dispatchResult(
                    microphone,
                    camera,
                    microphoneAccessGranted,
                    cameraAccessGranted,
                    onGranted,
                    onDenied
                )
                return
            } else {

                // Both requests are issued back to back; each callback stores its answer in the
                // captured local and then checks whether every requested answer is in.
                if (microphone) {
                    controllerContainer.platformUtilsProvider.platformPermissionsUtils.requestPermissions(listOf(Permission(MediaPermission.MICROPHONE, false)), {
                        microphoneAccessGranted = true
                        dispatchResult(
                            microphone,
                            camera,
                            microphoneAccessGranted,
                            cameraAccessGranted,
                            onGranted,
                            onDenied
                        )
                    }, {
                        microphoneAccessGranted = false
                        dispatchResult(
                            microphone,
                            camera,
                            microphoneAccessGranted,
                            cameraAccessGranted,
                            onGranted,
                            onDenied
                        )
                    })
                }

                if (camera) {
                    controllerContainer.platformUtilsProvider.platformPermissionsUtils.requestPermissions(listOf(Permission(MediaPermission.CAMERA, false)), {
                        cameraAccessGranted = true
                        dispatchResult(
                            microphone,
                            camera,
                            microphoneAccessGranted,
                            cameraAccessGranted,
                            onGranted,
                            onDenied
                        )
                    }, {
                        cameraAccessGranted = false
                        dispatchResult(
                            microphone,
                            camera,
                            microphoneAccessGranted,
                            cameraAccessGranted,
                            onGranted,
                            onDenied
                        )
                    })
                }
            }
        }
    }

    // Calls back only once every requested access result has arrived
    private fun dispatchResult(
        microphone: Boolean,
        camera: Boolean,
        microphoneAccess: Boolean?,
        cameraAccess: Boolean?,
        onGranted: () -> Unit,
        onDenied: () -> Unit
    ) {
        // Example with both requested: microphone answers true while camera is still null, so the
        // call returns; camera then answers false, so onGranted is skipped and control falls
        // through to onDenied.
        if (microphone) {
            if (camera) {
                if (microphoneAccess == null || cameraAccess == null) return
                if (microphoneAccess == true) {
                    if (cameraAccess == true) {
                        onGranted(); return
                    }
                }
            } else {

                if (microphoneAccess == null) return
                if (microphoneAccess == true) {
                    onGranted(); return
                }
            }
        } else if (camera) {
            if (cameraAccess == null) return
            if (cameraAccess == true) {
                onGranted(); return
            }
        }

        // Reached when any requested answer is false, or when neither microphone nor camera was
        // requested.
        onDenied()
    }


    override fun onDestroy() {
        super.onDestroy()
    }

    /**
     * Suspends until one wrapped callback runs the caller's callback and resumes the continuation,
     * so this call returns only after an outcome has been reported.
     */
    override suspend fun handleStageTransition(
        microphone: Boolean,
        camera: Boolean,
        onGranted: () -> Unit,
        onDenied: () -> Unit
    ): Unit =
        suspendCoroutine { continuation ->
            launchRequests(microphone, camera, onGranted = {
                onGranted(); continuation.resume(Unit)
            }, onDenied = {
                onDenied(); continuation.resume(Unit)
            })
        }

    /**
     * Checks the current grant state without prompting; the Permission is built with granted false
     * only to carry the type.
     */
    override fun canTransition(permissionType: MediaPermission): Boolean {
        return controllerContainer.platformUtilsProvider.platformPermissionsUtils
            .hasPermission(Permission(permissionType, false))
    }

}
