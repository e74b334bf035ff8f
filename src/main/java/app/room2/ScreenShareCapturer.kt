/*
 * Supplies screen capture for a video source by building the WebRTC Android screen capturer from
 * the projection permission Intent. Capture is fixed at 30 fps and 1280x720.
 */
package app.room2

import android.content.Intent
import android.media.projection.MediaProjection
import io.evbenor.webrtc.CapturerSource
import io.webrtc.ScreenCapturerAndroid
import io.webrtc.Size
import io.webrtc.VideoCapturer
import io.webrtc.VideoSource

class ScreenShareCapturer(videoSource: VideoSource, private val intent: Intent): CapturerSource(videoSource) {

    override fun createCapturer(): VideoCapturer {
        // The MediaProjection callback overrides nothing, so projection stop events are not
        // handled here.
        return ScreenCapturerAndroid(intent, object : MediaProjection.Callback() {})
    }

    override fun getFps(): Int {
        return 30
    }

    override fun getResolution(): Size {
        return Size(1280, 720)
    }
}
