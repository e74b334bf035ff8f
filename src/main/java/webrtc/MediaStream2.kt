package webrtc

import io.webrtc.AudioTrack
import io.webrtc.MediaStream as NativeMediaStream
import io.webrtc.VideoTrack

/**
 * A stream of tracks, in the order they were added.
 */
class MediaStream2(internal val android: NativeMediaStream) {
    internal val tracks = mutableListOf<MediaTrackBase>()

    fun addTrack(track: MediaTrackBase) {
        when (val native = track.android) {
            is AudioTrack -> android.addTrack(native)
            is VideoTrack -> android.addTrack(native)
        }
        tracks.add(track)
    }

    /** Stops every track, then disposes the native stream. */
    fun release() {
        tracks.forEach { it.stop() }
        tracks.clear()
        android.dispose()
    }
}

typealias MediaStream = MediaStream2

fun MediaStream2.audioTracks(): List<AudioTrackWrapper> = tracks.filterIsInstance<AudioTrackWrapper>()

fun MediaStream2.videoTracks(): List<ProducerState> = tracks.filterIsInstance<ProducerState>()
