package dyte.core.feat

import controllers.ParticipantController
import controllers.StageStatus
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.newSingleThreadContext
import meeting.listener.MuteListener

abstract class DyteMeetingParticipant(
    private val id: String,
    private val userId: String,
    private val name: String,
    private val picture: String?,
    private val isHost: Boolean,
    private val clientSpecificId: String?,
    private val flags: ParticipantFlags,
    private val presetName: String,
    private val participantController: ParticipantController
) {
    /**
     * Each participant instance creates its own dedicated thread for this scope.
     */
    private val scope = CoroutineScope(newSingleThreadContext("DyteMeetingParticipant"))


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

    /**
     * Retrieves the client-specific ID of the participant.
     *
     * @return The client-specific ID of the participant. If no client-specific ID is set, this will return `null`.
     */
    open fun getClientSpecificId(): String? {
        return clientSpecificId
    }

    open fun getFlags(): ParticipantFlags {
        return flags
    }

    open fun getId(): String {
        return id
    }

    open fun getDisplayName(): String {
        return name
    }

    fun getParticipantController() = participantController

    open fun getPicture(): String? {
        return picture
    }

    protected fun getScope() = scope

    /**
     * Audio and video stay false until their setters are called.
     */
    private var audioEnabled = false

    /**
     * Reads the field directly, so a subclass override of getStageStatus does not change what this
     * returns.
     */
    fun getCurrentStageStatus(): StageStatus {
        return stageStatus
    }

    fun isVideoOn(): Boolean {
        return videoEnabled
    }

    fun isAudioOn(): Boolean {
        return audioEnabled
    }

    private var videoEnabled = false


    private var stageStatus: StageStatus = StageStatus.OFF_STAGE

    open fun getStageStatus(): StageStatus {
        return stageStatus
    }

    /**
     * Checks whether the user represented by the current instance of [DyteMeetingParticipant] is the host.
     *
     * @return Returns `true` if the user is the host, otherwise `false`.
     */
    open fun isHost(): Boolean {
        return isHost
    }

    open fun getUserId(): String {
        return userId
    }


    /**
     * Same value as isVideoOn.
     */
    fun isVideoEnabled(): Boolean {
        return videoEnabled
    }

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


    fun isAudioEnabled(): Boolean {
        return audioEnabled
    }

    fun removeFromMeeting() {
        participantController.removeParticipant(this)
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
        stageStatus = value
    }

    fun setVideoEnabled(value: Boolean) {
        videoEnabled = value
        participantController.emitEvent { listener ->
            listener.onParticipantVideoChanged(videoEnabled, this)
        }
    }

    /**
     * Goes through the open getters, so subclass overrides show up in the map; stageStatus becomes
     * its enum name.
     */
    open fun toMap(): Map<String, Any?> = hashMapOf(
        "id" to getId(),
        "userId" to getUserId(),
        "name" to getDisplayName(),
        "picture" to getPicture(),
        "isHost" to isHost(),
        "clientSpecificId" to getClientSpecificId(),
        "flags" to getFlags().toMap(),
        "audioEnabled" to isAudioEnabled(),
        "videoEnabled" to isVideoEnabled(),
        "stageStatus" to getStageStatus().toString(),
    )
}
