/*
 * Holds the local participant's meeting metadata and exposes it through MeetingInfo, mostly by
 * reading and writing fields of a MeetingInfo2 object and of participant and design-token values
 * supplied later by setters. Once a spotlight controller is attached, it is reset and its
 * activeTab flow is collected in the given scope, and each non-null tab is forwarded as an
 * ActiveTabChanged event. Getters that read lateinit fields without an isInitialized check need
 * setParticipantInfo or setDesignToken to have been called first.
 */
package controllers

import app.meeting.model.InitState
import app.meeting.model.MeetingType
import app.meeting.model.ScreenShareType
import app.models.DesignToken
import app.models.ParticipantInfo
import app.util.IdGenerator
import app.util2.MeetingIdExtractor
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import observability.CoreLogger
import spotlight.ActiveTab
import spotlight.SpotlightController

internal class MetaController(
    private val meetingInfo: MeetingInfo2,
    private val controllerContainer: ControllerContainer,
    private val peerIdGenerator: IdGenerator,
    private val scope: CoroutineScope
    ): MeetingInfo{
    private var state: InitState = InitState.NotInitialised

    private lateinit var roomUuid: String

    private var spotlightController: SpotlightController?  = null
    /**
     * Each call resets the given controller before collecting its activeTab flow in scope, so
     * broadcastSpotlight sees every value emitted afterwards.
     */
    fun setSpotlightController(spotlightController: SpotlightController) {
        this.spotlightController = spotlightController
        spotlightController?.let {
            it.onReset()
            it.activeTab.onEach(::broadcastSpotlight).launchIn(scope)
        }

    }


    fun setState(state: InitState) {
        this.state = state
    }

    /**
     * An id is generated at construction; generatePeerId replaces it, and participantId always
     * reads the current value.
     */
    override var peerId:String =peerIdGenerator.generateUuid()
        private set

    override val meetingId: String
        get() = meetingInfo.activeId

    fun syncTab(id: String, tabType : ScreenShareType) {

        CoreLogger.log("DyteMeta::syncTab::${id} for ${tabType::class.simpleName}")
        // The spotlight call runs in a coroutine, so syncTab returns before the tab is applied,
        // and nothing happens if no spotlight controller is set.
        scope.launch {
            spotlightController?.spotlightActiveTab(id,tabType)
        }
    }


    fun setRoomUuid(roomUuid: String) { this.roomUuid = roomUuid  }

    val roomUuidValue: String
        get() = if (::roomUuid.isInitialized) roomUuid else ""

    override val mediaOptions: MeetingConfig
        get() = meetingInfo.config

    override val participantId: String
        get() = peerId


    private lateinit var designToken: DesignToken
    override val mediaConfig: DesignToken
        get() = designToken

    /**
     * Reads participantInfo unguarded, so it throws UninitializedPropertyAccessException before
     * setParticipantInfo; presetName and participantName behave the same way.
     */
    override val meetingType: MeetingType
        get() = MeetingType.fromViewType(participantInfo.presetInfo.config.viewType)
    override var meetingTitle: String
        get() = meetingInfo.localName ?: ""
        set(title){
            meetingInfo.localName = title
        }
    override val authToken: String
        get() = meetingInfo.authToken
    override val presetName: String
        get() = participantInfo.presetInfo.name
    /**
     * The timestamp is kept in meetingInfo.remotePeerId, and null reads as an empty string.
     */
    override var meetingStartedTimestamp: String
        get() = meetingInfo.remotePeerId ?: ""
        set(timestamp) {meetingInfo.remotePeerId = timestamp}
    override val baseUrl: String
        get() = meetingInfo.baseUrl


    override val organizationId: String
        get() = if(::participantInfo.isInitialized) participantInfo.getOrganizationId() else ""
    // The room name given on init (v1), else the meeting id the token names.
    override var roomName: String
        get() = meetingInfo.remoteName ?: meetingInfo.activeId
        set(roomName) { meetingInfo.remoteName = roomName }

    private var flag:Boolean ?  = null
    /**
     * flag stays null until setFlag, so isRecording reads false until then.
     */
    override val isRecording: Boolean
        get() = flag ?: false

    val participantName: String
        get() = participantInfo.getName()
    private lateinit var participantInfo: ParticipantInfo

    val participantImage: String
        get() = if(::participantInfo.isInitialized) participantInfo.getPicture() ?: "" else ""

    fun setDesignToken(designToken: DesignToken){
        this.designToken = designToken
    }

    val currentSpotlight: ActiveTab?
        get() = spotlightController?.activeTab?.value


    private fun broadcastSpotlight(activeTab: ActiveTab?) {
        val tab = activeTab ?: return

        // Tab changes that arrive before the room is joined are dropped, not queued.
        if (controllerContainer.selfController.isRoomJoined) {
            controllerContainer.eventController.onLiveStreamStateChanged(
                ControllerEvent.ActiveTabChanged(
                    tab
                )
            )
        }
    }

    fun refreshMeetingInfo() {
        // Each call overwrites localPeerId, and isJoined becomes true only when an id could be
        // extracted from the auth token.
        meetingInfo.localPeerId = MeetingIdExtractor.extractMeetingId(meetingInfo.authToken)
        meetingInfo.isJoined = meetingInfo.localPeerId != null
    }

    val isEnabled: Boolean
        get() = meetingInfo.isJoined

    fun setParticipantInfo(participantInfo: ParticipantInfo) {
        this.participantInfo = participantInfo
    }

    fun setFlag(flag: Boolean){
        this.flag = flag
    }

    override fun generatePeerId():String{
       peerId = peerIdGenerator.generateUuid()
        return peerId
    }
}
