// Stand-in for the native WebRTC library (io.webrtc), which runs only on a device: tracks,
// sources, streams and constraints, with the members the project calls. No media is encoded.
package io.webrtc

abstract class MediaStreamTrack internal constructor(private val id: String, private val kind: String) {
    enum class State { LIVE, ENDED }

    enum class MediaType { MEDIA_TYPE_AUDIO, MEDIA_TYPE_VIDEO }

    private var enabled = true
    internal var currentState = State.LIVE

    fun id(): String = id

    fun kind(): String = kind

    fun enabled(): Boolean = enabled

    fun setEnabled(enable: Boolean): Boolean {
        enabled = enable
        return true
    }

    fun state(): State = currentState
}

class AudioTrack internal constructor(id: String) : MediaStreamTrack(id, "audio")

class VideoTrack internal constructor(id: String, private val source: VideoSource? = null) : MediaStreamTrack(id, "video") {
    /** A sink gets the frames that leave this track's source; a remote track has none. */
    fun addSink(sink: VideoSink) {
        source?.sinks?.add(sink)
    }

    fun removeSink(sink: VideoSink) {
        source?.sinks?.remove(sink)
    }
}

/** Holds no native resources here, so disposing frees nothing. */
class AudioSource internal constructor() {
    fun dispose() {}
}

/**
 * Captured frames go through the video processor when one is set; what leaves the source goes to
 * the sinks of its tracks only, since nothing is encoded.
 */
class VideoSource internal constructor(isScreencast: Boolean) {
    private var processor: VideoProcessor? = null
    internal val sinks = java.util.concurrent.CopyOnWriteArrayList<VideoSink>()
    private val output = VideoSink { frame -> sinks.forEach { it.onFrame(frame) } }

    val capturerObserver: CapturerObserver = object : CapturerObserver {
        override fun onCapturerStarted(success: Boolean) {
            processor?.onCapturerStarted(success)
        }

        override fun onCapturerStopped() {
            processor?.onCapturerStopped()
        }

        override fun onFrameCaptured(frame: VideoFrame?) {
            processor?.onFrameCaptured(frame) ?: output.onFrame(frame)
        }
    }

    fun setVideoProcessor(newProcessor: VideoProcessor?) {
        processor?.setSink(null)
        processor = newProcessor
        newProcessor?.setSink(output)
    }
}

class MediaStream internal constructor(val id: String) {
    private val tracks = mutableListOf<MediaStreamTrack>()

    fun addTrack(track: AudioTrack): Boolean = add(track)

    fun addTrack(track: VideoTrack): Boolean = add(track)

    internal fun add(track: MediaStreamTrack): Boolean = track !in tracks && tracks.add(track)

    /** Ends and drops the stream's tracks. */
    fun dispose() {
        tracks.forEach { it.currentState = MediaStreamTrack.State.ENDED }
        tracks.clear()
    }
}

class MediaConstraints {
    class KeyValuePair(val key: String, val value: String)

    val mandatory: MutableList<KeyValuePair> = mutableListOf()
    val optional: MutableList<KeyValuePair> = mutableListOf()
}
