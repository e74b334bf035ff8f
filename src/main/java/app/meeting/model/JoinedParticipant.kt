package app.meeting.model

import app.models.SelfPermissions
import controllers.ParticipantController
import host.HostController
import io.evbenor.core.VideoView
import kotlinx.coroutines.launch
import participants.MeetingParticipant
import dyte.core.feat.ParticipantFlags
import webrtc.ProducerState

open class JoinedParticipant(
  override val id: String,
  override val userId: String,
  override val name: String,
  override val picture: String?,
  override val audioEnabled: Boolean,
  override val customParticipantId: String?,
  override val flags: ParticipantFlags,
  open val presetName: String,
  participantController: ParticipantController,
  val hostController: HostController,
  val selfPermissions: SelfPermissions,
) : MeetingParticipant(
  id,
  userId,
  name,
  picture,
  audioEnabled,
  customParticipantId,
  flags,
  presetName,
  participantController
) {
  var pinnedTrack: ProducerState? = null
  /**
   * Fetched from the controller on every read, never cached here.
   */
  open val videoView: VideoView? get() {
    return participantController.getVideoView(this)
  }
  var screenTrack: ProducerState? = null
  /**
   * Read-only view of screenTrack.
   */
  val screenShareTrack: ProducerState? get() {
    return screenTrack
  }
  val screenShareView: VideoView get() {
    return participantController.getScreenShareView(this)
  }

  /**
   * Each host action runs asynchronously on scope. Without the matching permission it returns
   * silently, so callers get no error or result.
   */
  open fun kick() {
    scope.launch {
      if (!selfPermissions.host.canKickParticipant) return@launch
      hostController.kickParticipant(id)
    }
  }

  open fun pin() {
    scope.launch {
      if (!selfPermissions.host.canPinParticipant) return@launch
      hostController.promoteParticipant(id)
    }
  }

  /**
   * unpinParticipant takes no id, so this call ignores which participant it is made on. It is
   * gated by the pin permission.
   */
  open fun unpin() {
    scope.launch {
      if (!selfPermissions.host.canPinParticipant) return@launch
      hostController.unpinParticipant()
    }
  }

  open fun disableAudio() {
    scope.launch {
      if (!selfPermissions.host.canDisableParticipantAudio) return@launch
      hostController.muteParticipantAudio(id)
    }
  }

  /**
   * Video goes through muteParticipant, while audio uses muteParticipantAudio.
   */
  open fun disableVideo() {
    scope.launch {
      if (!selfPermissions.host.canDisableParticipantVideo) return@launch
      hostController.muteParticipant(id)
    }
  }
}
