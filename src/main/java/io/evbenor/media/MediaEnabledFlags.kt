/*
 * Stores audio and video enable flags; isEnabledFor returns the audio flag for audio, otherwise
 * the video flag.
 */
package io.evbenor.media

import app.support.MediaType

class MediaEnabledFlags(
  private var audioEnabled: Boolean,
  private var videoEnabled: Boolean,
  private var tmp: Map<String, Boolean> = mapOf(),
) {

  fun isEnabledFor(kind: MediaType): Boolean {
    return if (kind === MediaType.RTCRtpMediaTypeAudio) {
      audioEnabled
    } else {
      videoEnabled
    }
  }
}
