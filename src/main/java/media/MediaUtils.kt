package media

import controllers.SelfController
import webrtc.AudioTrackWrapper
import webrtc.MediaStream2
import webrtc.ProducerState

/**
 * The local tracks and streams the media engine asks for: camera, microphone and screen share,
 * created on demand and reused while live. DyteCommonMediaUtils implements it; the platform's
 * MediaUtils (app.media2) extends it with the device lists.
 */
internal interface MediaUtils {
    fun switchCamera(facingMode: String?)
    fun stopService()
    fun dispose()
    fun getVideoTrack(): ProducerState?
    fun resumeVideo()
    fun stopVideo()
    fun stopAudio()
    /** Null when screen capture has not been granted or no track could be made. */
    fun getScreenShareStream(selfController: SelfController): Pair<ProducerState, MediaStream2>?
    fun getVideoStream(): MediaStream2?
    fun setPlatform(platform: String)
    fun createAudioTrack(): AudioTrackWrapper?
    fun getAudioStream(): MediaStream2?
    fun createVideoTrack(): ProducerState?
}
