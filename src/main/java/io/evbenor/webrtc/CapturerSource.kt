package io.evbenor.webrtc

import io.webrtc.Size
import io.webrtc.SurfaceTextureHelper
import io.webrtc.VideoCapturer
import io.webrtc.VideoSource

/**
 * Drives one capturer that feeds videoSource. The capturer is made on the first start, with its
 * own texture helper thread, and is gone after dispose.
 */
abstract class CapturerSource(private val videoSource: VideoSource) {
    protected var capturer: VideoCapturer? = null
        private set
    private var textureHelper: SurfaceTextureHelper? = null

    abstract fun createCapturer(): VideoCapturer

    abstract fun getFps(): Int

    abstract fun getResolution(): Size

    fun getTextureHelper(): SurfaceTextureHelper? = textureHelper

    fun startCapture() {
        val videoCapturer = capturer ?: createCapturer().also {
            val helper = SurfaceTextureHelper.create("CaptureThread", null)
            it.initialize(helper, ApplicationContextHolder.context, videoSource.capturerObserver)
            textureHelper = helper
            capturer = it
        }
        val resolution = getResolution()
        videoCapturer.startCapture(resolution.width, resolution.height, getFps())
    }

    fun stopCapture() {
        capturer?.stopCapture()
    }

    fun dispose() {
        capturer?.dispose()
        textureHelper?.dispose()
        capturer = null
        textureHelper = null
    }
}
