/*
 * Gives one access point to the platform helpers. initUtils must run first, since the Android
 * implementation builds the helpers from the given ControllerContainer.
 */
package app.media2

import app.meeting.model.VideoScaleType
import controllers.ControllerContainer

internal interface UtilsProvider {
    fun initUtils(controllerContainer: ControllerContainer)

    val controllerContainer: ControllerContainer

    val mediaUtils: MediaUtils

    val videoUtils: VideoUtils

    val platformUtils: PlatformUtils

    val platformPermissionsUtils: PermissionsUtils

    val videoScaleType: VideoScaleType

    fun createPluginWebView(): PluginWebView
}
