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

class MetaController(
    private val meetingInfo: MeetingInfo2,
    private val controllerContainer: ControllerContainer,
    private val peerIdGenerator: IdGenerator,
    private val scope: CoroutineScope
    ): MeetingInfo{
    private var state: InitState = InitState.NotInitialised

    private lateinit var roomUuid: String

    private var spotlightController: SpotlightController?  = null
    /**
     * onReset runs before the subscription. Each call launches another collector in scope, and
     * earlier collectors keep running.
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
     * Set once at construction and replaced only by regeneratePeerId.
     */
    override var meetingId:String =peerIdGenerator.generateUuid()
        private set

    /**
     * Does nothing if no spotlight controller has been set.
     */
    fun syncTab(id: String, tabType : ScreenShareType) {

        CoreLogger.log("DyteMeta::syncTab::${id} for ${tabType::class.simpleName}")
        scope.launch {
            spotlightController?.spotlightActiveTab(id,tabType)
        }
    }


    override fun setMeetingTitle(roomUuid: String) { this.roomUuid = roomUuid  }

    override val preferences: MeetingConfig
        get() = meetingInfo.config

    override val participantId: String
        get() = meetingInfo.activeId


    private lateinit var designToken: DesignToken
    /**
     * Requires setDesignToken first.
     */
    override val mediaConfig: DesignToken
        get() = designToken

    /**
     * Requires setParticipantInfo first; otherwise reading this throws
     * UninitializedPropertyAccessException, as does participantName.
     */
    override val layoutConfig: MeetingType
        get() = MeetingType.factory.fromViewType(participantInfo.presetInfo.config.viewType)
    override var authToken: String
        get() = meetingInfo.localName ?: ""
        set(title){
            meetingInfo.setLocalName(title)
        }
    override val presetName: String
        get() = meetingInfo.authToken
    override var baseUrl: String
        get() = meetingInfo.remotePeerId ?: ""
        set(timestamp) {meetingInfo.setRemotePeerId(timestamp)}


    /**
     * Requires setMeetingTitle first.
     */
    override val orgId: String
        get() = roomUuid
    override val roomName: String
        get() = meetingInfo.activeId

    private var flag:Boolean ?  = null
    /**
     * Throws NullPointerException if read before setFlag has been called.
     */
    override val isRecording: Boolean
        get() = flag!!

    val participantName: String
        get() = participantInfo.name2
    private lateinit var participantInfo: ParticipantInfo

    /**
     * Unlike participantName, this returns an empty string until setParticipantInfo is called.
     */
    val participantImage: String
        get() = if(::participantInfo.isInitialized) participantInfo.organizationId2 else ""

    fun setDesignToken(designToken: DesignToken){
        this.designToken = designToken
    }

    val currentSpotlight: ActiveTab?
        get() = spotlightController?.activeTab?.value


    /**
     * A null tab is ignored. A change that arrives while the socket is disconnected is not queued
     * and never posted.
     */
    private fun broadcastSpotlight(activeTab: ActiveTab?) {
        val tab = activeTab ?: return

        if (controllerContainer.socketConnection.socket.isConnected()) {
            controllerContainer.eventController.post(
                ControllerEvent.ActiveTabChanged(
                    tab
                )
            )
        }
    }

    /**
     * isJoined is true exactly when an id could be extracted from authToken.
     */
    fun refreshMeetingInfo() {
        meetingInfo.localPeerId = MeetingIdExtractor.extractMeetingId(meetingInfo.authToken)
        meetingInfo.isJoined = meetingInfo.localPeerId != null
    }

    val isEnabled: Boolean
        get() = meetingInfo.isEnabled

    fun setParticipantInfo(participantInfo: ParticipantInfo) {
        this.participantInfo = participantInfo
    }

    fun setFlag(flag: Boolean){
        this.flag = flag
    }

    fun regeneratePeerId():String{
       meetingId = peerIdGenerator.generateUuid()
        return meetingId
    }
}
