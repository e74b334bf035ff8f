/*
 * Audio track wrapper that needs no work when enabled changes and releases the optional
 * AudioSource it was given when disposed.
 */
package webrtc

import io.webrtc.AudioSource
import io.webrtc.AudioTrack

class AudioTrackWrapper(
    android: AudioTrack,
    private val source: AudioSource? = null,
) : MediaTrackBase(android) {

    override fun onEnabledChanged(enabled: Boolean) = Unit

    override fun onDispose() {
        source?.dispose()
    }
}
