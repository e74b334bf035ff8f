package webrtc

import io.evbenor.webrtc.CapturerSource
import io.evbenor.webrtc.VideoMiddleware
import io.webrtc.VideoSink
import io.webrtc.VideoTrack

/**
 * Video track. A local track comes with the capturer that feeds it, and capture runs while the
 * track is enabled; a remote track has none.
 */
class ProducerState(
    android: VideoTrack,
    private val capturer: CapturerSource?,
) : MediaTrackBase(android) {

    init {
        capturer?.startCapture()
    }

    /** Switches to the camera named deviceId, or to the next camera when it is null. */
    fun switchCamera(deviceId: String?) {
        (capturer as? VideoMiddleware)?.switchCamera(deviceId)
    }

    override fun onEnabledChanged(enabled: Boolean) {
        if (enabled) capturer?.startCapture() else capturer?.stopCapture()
        updateState(enabled)
    }

    override fun onDispose() {
        capturer?.dispose()
    }

    fun addSink(sink: VideoSink) = (android as VideoTrack).addSink(sink)

    fun removeSink(sink: VideoSink) = (android as VideoTrack).removeSink(sink)
}
