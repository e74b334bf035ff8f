/*
 * Builds the Android media, video, platform and permission helpers once a ControllerContainer is
 * given. initUtils must run before any of these lateinit properties or controllerContainer is
 * read, or the read throws. It also reads two flags that list device models which must use
 * software video decoding or encoding. Each match is passed to the media handler.
 */
package app.media2

import android.app.Activity
import app.meeting.model.VideoScaleType
import app.util.DeviceInfo
import controllers.ControllerContainer
import java.util.Locale

internal class AndroidUtilsProvider(private val activity: Activity, override val videoScaleType: VideoScaleType) : UtilsProvider {
    private lateinit var _controllerContainer: ControllerContainer
    override val controllerContainer: ControllerContainer
        get() = _controllerContainer
    override lateinit var mediaUtils: MediaUtils
        private set
    override lateinit var videoUtils: VideoUtils
        private set
    override lateinit var platformUtils: PlatformUtils
        private set
    override lateinit var platformPermissionsUtils: PermissionsUtils
        private set

    override fun initUtils(controllerContainer: ControllerContainer) {
        this._controllerContainer = controllerContainer

        // The flag is split on exactly comma plus space and lowercased, then matched to the
        // lowercased model. For example, "Pixel 3, SM-A105" yields "pixel 3" and "sm-a105", so a
        // device whose model is "SM-A105" gets the software decoder.
        val fallbackVideoDecoderList = controllerContainer.flagProvider.getFlagValue("mobile_force_software_decoder")
        val fallbackVideoDecoderModels = fallbackVideoDecoderList.split(", ").map { it.lowercase() }
        val isSWDecoder = fallbackVideoDecoderModels.contains(DeviceInfo.model.lowercase(Locale.US))

        val fallbackVideoEncoderList = controllerContainer.flagProvider.getFlagValue("mobile_force_software_encoder")
        val fallbackVideoEncoderModels = fallbackVideoEncoderList.split(", ").map { it.lowercase() }
        val isSWEncoder = fallbackVideoEncoderModels.contains(DeviceInfo.model.lowercase(Locale.US))

        mediaUtils = LocalMediaHandler(this, isSWEncoder, isSWDecoder)
        videoUtils = AndroidVideoUtils(this)
        platformUtils = AndroidPlatform(activity)
        platformPermissionsUtils = AndroidPermissions(activity)
        // The device lists read the platform utils, so they are filled last.
        mediaUtils.reset()
    }

    /**
     * Each call builds a new web view. It reads platformUtils, so it needs initUtils to have run.
     */
    override fun createPluginWebView(): PluginWebView = PluginWebViewImpl(this)
}
