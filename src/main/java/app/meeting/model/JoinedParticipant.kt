/*
 * Extends a meeting participant with video and screen-share views taken from its participant
 * controller, and with host actions aimed at that participant. Each action launches a coroutine on
 * scope and checks the matching host permission in selfPermissions. Only after that check does it
 * call the host controller, so without permission the call does nothing.
 */
package app.meeting.model

import app.models.SelfPermissions
import controllers.ParticipantController
import host.HostController
import io.evbenor.core.VideoView
import kotlinx.coroutines.launch
import dyte.core.feat.DyteMeetingParticipant
import dyte.core.feat.ParticipantFlags
import webrtc.ProducerState

open class JoinedParticipant internal constructor(
  override val id: String,
  override val userId: String,
  override val name: String,
  override val picture: String?,
  override val isHost: Boolean,
  override val clientSpecificId: String?,
  override val flags: ParticipantFlags,
  override val presetName: String,
  participantController: ParticipantController,
  val hostController: HostController,
  val selfPermissions: SelfPermissions,
) : DyteMeetingParticipant(
  id,
  userId,
  name,
  picture,
  isHost,
  clientSpecificId,
  flags,
  presetName,
  participantController
) {
  var pinnedTrack: ProducerState? = null
  /**
   * Fetched from the controller on every read instead of being stored, so it follows the
   * controller's current view for this participant.
   */
  open val videoView: VideoView? get() {
    return participantController.getVideoView(this)
  }
  var screenTrack: ProducerState? = null
  /**
   * Read-only alias of screenTrack, which stays writable from outside.
   */
  val screenShareTrack: ProducerState? get() {
    return screenTrack
  }
  /**
   * Unlike videoView this is non-null, and it is also fetched again on every read.
   */
  val screenShareView: VideoView get() {
    return participantController.getScreenShareView(this)
  }

  /**
   * Returns before the coroutine runs, so callers get no result or error, and a kick without
   * permission cannot be told apart from one that went through.
   */
  open fun kick() {
    scope.launch {
      if (!selfPermissions.host.canKickParticipant) return@launch
      hostController.kickPeer(id)
    }
  }

  open fun pin() {
    scope.launch {
      if (!selfPermissions.host.canPinParticipant) return@launch
      hostController.pinPeer(id)
    }
  }

  /**
   * unpinPeer takes no id, so this call ignores which participant it is made on. It is
   * gated by the pin permission.
   */
  open fun unpin() {
    scope.launch {
      if (!selfPermissions.host.canPinParticipant) return@launch
      hostController.unpinPeer()
    }
  }

  open fun disableAudio() {
    scope.launch {
      if (!selfPermissions.host.canMuteAudio) return@launch
      hostController.muteAudio(id)
    }
  }

  /**
   * Video goes through muteVideo, while audio uses muteAudio.
   */
  open fun disableVideo() {
    scope.launch {
      if (!selfPermissions.host.canMuteVideo) return@launch
      hostController.muteVideo(id)
    }
  }
}
