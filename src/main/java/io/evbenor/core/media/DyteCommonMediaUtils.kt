/*
 * Keeps cached camera, microphone and screen-capture streams, along with the first track of each,
 * and asks UserMedia.DEFAULT for new media only when nothing is cached or the cached track is no
 * longer in a usable state. Video flows through getVideoTrack, then createVideoTrack, then
 * getVideoStream, and audio through createAudioTrack, then getAudioStream. Each of these blocks
 * the calling thread with runBlocking. The platform string and the isFrontCamera flag are read
 * only when a new camera stream is created. dispose disables both tracks before releasing and
 * clearing every stream.
 */
package io.evbenor.core.media

import controllers.SelfController
import io.evbenor.webrtc.FactoryHolder
import media.MediaUtils
import observability.Logger
import webrtc.AudioTrackWrapper
import webrtc.MediaStream2
import webrtc.PlatformFileProvider
import webrtc.ProduceRequest
import webrtc.ProducerState
import webrtc.StreamMaps
import webrtc.audioTracks
import webrtc.currentState
import webrtc.videoTracks
import kotlinx.coroutines.runBlocking

internal open class DyteCommonMediaUtils(
  audioProcessing: Boolean,
  videoProcessing: Boolean,
) : MediaUtils {
  private var audioTrack: AudioTrackWrapper? = null
  /**
   * Holds the first video track of videoStream and is refreshed only by createVideoTrack.
   */
  private var videoTrack: ProducerState? = null
  private var videoStream: MediaStream2? = null
  private var audioStream: MediaStream2? = null
  private var screenStream: MediaStream2? = null
  /**
   * Only the exact value "iOS" changes behaviour; any other value gets the fixed 640x480 at 30 fps
   * constraints.
   */
  private var platform: String = "android"

  init {
    try {
      // A failure here is only printed, so construction still completes.
      FactoryHolder.initialize(audioProcessing, videoProcessing)
    } catch (ex: Exception) {
      ex.printStackTrace()
    }
  }

  private var isFrontCamera = false
  override fun switchCamera(facingMode: String?) {
    runBlocking {
      // A null track compares unequal to true, so having no track also skips the switch.
      if (this@DyteCommonMediaUtils.videoTrack?.isEnabled != true) {
        Logger.info(
          "DyteCommonMediaUtils | switchCamera | video track is not enabled, not switching" +
              " camera",
        )
        return@runBlocking
      }

      Logger.info("DyteCommonMediaUtils | switchCamera | switching camera")
      this@DyteCommonMediaUtils.videoTrack?.switchCamera(facingMode)
      // The flag flips on every switch, whatever facingMode was passed, and decides which camera
      // the next created video stream uses.
      isFrontCamera = !isFrontCamera
    }
  }

  /**
   * Initializers run in declaration order, so this runs after isFrontCamera = false and the first
   * stream faces the user.
   */
  init {
    isFrontCamera = true
  }

  override fun stopService() {
    this.screenStream = null
    UserMedia.DEFAULT.stopService2()
  }

  override fun dispose() {
    try {
      // Tracks are disabled before their streams are released, and the fields below are nulled
      // even when a release throws.
      this.stopVideo()
      this.stopAudio()
      this.videoStream?.release()
      this.audioStream?.release()
      this.screenStream?.release()
    } catch (e: Exception) {
      Logger.warnException("DyteCommonMediaUtils | dispose mediaStream release failed", e)
    }
    this.videoStream = null
    this.audioStream = null
    this.screenStream = null
    Logger.info("DyteCommonMediaUtils | audio/video streams disposed")
  }

  override fun getVideoTrack(): ProducerState? {
    // Only an Ended track forces recreation, and any other state is returned as is;
    // getVideoStream, by contrast, reuses a stream only while its track is Produced.
    return if (videoTrack == null || currentState(videoTrack!!) is ProduceRequest.Ended) {
      createVideoTrack()
    } else {
      videoTrack
    }
  }

  override fun resumeVideo() {
    videoTrack?.setEnabled(true)
    Logger.verbose("DyteCommonMediaUtils | video resumed")
  }

  override fun stopVideo() {
    videoTrack?.setEnabled(false)
    Logger.info("DyteCommonMediaUtils | video stopped")
  }

  override fun stopAudio() {
    audioTrack?.setEnabled(false)
    Logger.info("DyteCommonMediaUtils | audio stopped")
  }

  override fun getScreenShareStream(selfController: SelfController): Pair<ProducerState, MediaStream2>? {
    Logger.verbose("DyteCommonMediaUtils::getScreenshareStream")
    try {
      val mediaStream = UserMedia.DEFAULT.getScreenStream()
      Logger.info("DyteCommonMediaUtils::getScreenshareStream::gotScreenShareMediaStream")
      this.screenStream = mediaStream
      if (mediaStream != null) {
        Logger.verbose("DyteCommonMediaUtils::getScreenShareStream::success")
        val screenShareTrack = this.screenStream?.videoTracks()?.firstOrNull()
        // A stream with no video track makes !! throw, which the catch below logs before null is
        // returned.
        return Pair(screenShareTrack!!, this.screenStream!!)
      } else {
        Logger.verbose("DyteCommonMediaUtils::getScreenShareStream::mediaStream is null")
        // No capture permission yet: ask for it; once granted the share is started again.
        UserMedia.DEFAULT.startScreenShare(selfController)
      }
    } catch (e: Exception) {
      Logger.errorException("DyteCommonMediaUtils::getScreenshareStream::getUserMedia::error", e)
    }
    return null
  }

  override fun getVideoStream(): MediaStream2? {
    // The cached stream is reused only when its first video track is Produced; otherwise new media
    // is requested.
    if (videoStream != null) {
      val videoTrack: ProducerState? = videoStream?.videoTracks()?.firstOrNull()
      val state = videoTrack?.let { currentState(it) }
      if (state is ProduceRequest.Produced) {
        Logger.verbose(
          "DyteCommonMediaUtils::getVideoStream::getUserMedia::stream_exists",
        )
        return videoStream!!
      }
    }
    Logger.verbose("DyteCommonMediaUtils::getVideoStream::getUserMedia")
    // only request camera media when at least one device is available
    val camExists = runBlocking {
      StreamMaps.getStreams().isNotEmpty()
    }
    // With no streams in StreamMaps, the old videoStream is returned unchanged, possibly null.
    if (camExists) {
      runBlocking {
        try {
          // On iOS only the facing mode is constrained, with no size or frame rate.
          val mediaStream: MediaStream2 = if (platform == "iOS") {
            UserMedia.DEFAULT.createTracks {
              video {
                facingMode(
                  if (isFrontCamera) {
                    PlatformFileProvider.User
                  } else {
                    PlatformFileProvider.Environment
                  },
                )
              }
            }
          } else {
            UserMedia.DEFAULT.createTracks {
              video {
                facingMode(
                  if (isFrontCamera) {
                    PlatformFileProvider.User
                  } else {
                    PlatformFileProvider.Environment
                  },
                )
                width(640)
                height(480)
                frameRate(30.0)
              }
            }
          }
          // On failure this assignment is skipped, so the previous videoStream, stale or null, is
          // what gets returned.
          videoStream = mediaStream
          Logger.verbose(
            "DyteCommonMediaUtils::getVideoStream::getUserMedia::success",
          )
        } catch (e: Exception) {
          Logger.errorException("DyteCommonMediaUtils::getVideoStream::getUserMedia::error", e)
        }
      }
    }
    return videoStream
  }

  override fun setPlatform(platform: String) {
    this.platform = platform
  }

  override fun createAudioTrack(): AudioTrackWrapper? {
    Logger.info("DyteCommonMediaUtils::createAudioTrack")
    val audioStream = this.getAudioStream()
    // A null stream or a stream without audio tracks sets audioTrack to null.
    this.audioTrack = audioStream?.audioTracks()?.firstOrNull()
    return this.audioTrack
  }

  override fun getAudioStream(): MediaStream2? {
    if (audioStream != null) {
      val audioTrack = audioStream?.audioTracks()?.firstOrNull()
      val state = audioTrack?.let { currentState(it) }
      if (state is ProduceRequest.Produced) {
        Logger.verbose(
          "DyteCommonMediaUtils::getAudioStream::stream_exists",
        )
        return audioStream!!
      }
    }
    Logger.verbose("DyteCommonMediaUtils::getAudioStream::getUserMedia")
    // Unlike video, no device check happens before requesting the microphone.
    runBlocking {
      try {
        val mediaStream: MediaStream2 = UserMedia.DEFAULT.createTracks {
          audio(true)
        }
        // If createTracks throws, the earlier audioStream stays in place and is returned.
        this@DyteCommonMediaUtils.audioStream = mediaStream
        Logger.verbose("DyteCommonMediaUtils::getAudioStream::getUserMedia::success")
      } catch (e: Exception) {
        Logger.errorException("DyteCommonMediaUtils::getAudioStream::getUserMedia::error", e)
      }
    }
    return audioStream
  }

  override fun createVideoTrack(): ProducerState? {
    Logger.info("DyteCommonMediaUtils::createVideoTrack")
    val videoStream = this.getVideoStream()
    // Overwrites the cached track even with null, so stopVideo and switchCamera then become
    // no-ops.
    this.videoTrack = videoStream?.videoTracks()?.firstOrNull()
    return this.videoTrack
  }
}
