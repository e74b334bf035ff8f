package dyte.core.feat

import controllers.ParticipantController
import controllers.StageStatus
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.newSingleThreadContext
import meeting.listener.MuteListener

abstract class DyteMeetingParticipant internal constructor(
    open val id: String,
    open val userId: String,
    open val name: String,
    open val picture: String?,
    open val isHost: Boolean,
    open val clientSpecificId: String?,
    open val flags: ParticipantFlags,
    open val presetName: String,
    internal val participantController: ParticipantController
) {
    /**
     * All participant instances share one dedicated thread for this scope.
     */
    protected open val scope = CoroutineScope(participantContext)

    private companion object {
        private val participantContext = newSingleThreadContext("DyteMeetingParticipant")
    }


    /**
     * Subscribes to listen for participant updates.
     *
     * @param participantUpdateListener The listener that will be notified when a participant is updated.
     * @see MuteListener
     */
    fun addUpdateListener(participantUpdateListener: MuteListener) {
        // The participant is passed along so the listener is registered for this participant
        // alone.
        participantController.addParticipantListener(this, participantUpdateListener)
    }

    open val displayName: String
        get() = name

    /**
     * Audio and video stay false until their setters are called.
     */
    internal var audioEnabled = false

    /**
     * Reads the field directly, so a subclass override of stageStatus does not change what this
     * returns.
     */
    fun getCurrentStageStatus(): StageStatus {
        return stageStatusValue
    }

    fun isVideoOn(): Boolean {
        return videoEnabled
    }

    fun isAudioOn(): Boolean {
        return audioEnabled
    }

    internal var videoEnabled = false


    private var stageStatusValue: StageStatus = StageStatus.OFF_STAGE

    open val stageStatus: StageStatus
        get() = stageStatusValue


    /**
     * Same value as isVideoOn.
     */
    open val isVideoEnabled: Boolean
        get() = videoEnabled

    /**
     * Removes a previously set [MuteListener] from the participant.
     *
     * @param participantUpdateListener The listener to be removed.
     * @see addUpdateListener
     */
    fun removeUpdateListener(participantUpdateListener: MuteListener) {
        participantController.removeParticipantListener(
            this,
            participantUpdateListener
        )
    }


    open val isAudioEnabled: Boolean
        get() = audioEnabled

    fun removeFromMeeting() {
        participantController.removeParticipant(id)
    }

    fun setAudioEnabled(value: Boolean) {
        // The field is set before the event so listeners that read this participant see the new
        // value; the event fires even if the value did not change.
        audioEnabled = value
        participantController.emitEvent { listeners ->
            listeners.onParticipantAudioChanged(audioEnabled, this)
        }
    }

    /**
     * No event is emitted here, unlike the audio and video setters.
     */
    fun setStageStatus(value: StageStatus) {
        stageStatusValue = value
    }

    fun setVideoEnabled(value: Boolean) {
        videoEnabled = value
        participantController.emitEvent { listener ->
            listener.onParticipantVideoChanged(videoEnabled, this)
        }
    }

    /**
     * Goes through the open properties, so subclass overrides show up in the map; stageStatus becomes
     * its enum name.
     */
    open fun toMap(): Map<String, Any?> = hashMapOf(
        "id" to id,
        "userId" to userId,
        "name" to displayName,
        "picture" to picture,
        "isHost" to isHost,
        "clientSpecificId" to clientSpecificId,
        "flags" to flags.toMap(),
        "audioEnabled" to isAudioEnabled,
        "videoEnabled" to isVideoEnabled,
        "stageStatus" to stageStatus.toString(),
    )
}
