/*
 * Builds and owns the whole meeting object graph, and is the container through which each
 * controller reaches the others. Both public init forms turn their meeting info into one internal
 * info object. The private init then runs buildGraph, which builds things in this order: the meta
 * controller, the API client with its settings and config fetches, the sockets, the participant
 * and permission controllers, the media path picked by the config's hive flag, the self
 * participant, the flags, the platform utils, and last the feature controllers, which take over
 * the listeners queued in the early emitters. Build failures map to one error code each. joinRoom
 * waits on the replayed socket state before joining, and release tears down only the parts that
 * were built.
 */
package controllers

import android.os.Build
import app.evbenor.presign.ApiClient
import app.evbenor.presign.BaseHttpClient
import app.hive.socket.DefaultHiveNodeSocketHandler
import app.hive.socket.DefaultHiveSFUSocketHandler
import app.plugin2.PluginEventListener
import app.util2.SdkError
import app.version.BuildInfo
import dyte.core.feat.ParticipantFlags
import dyte.waitingroom.hive.DefaultWaitlistHostSocketHandler
import dyte.waitingroom.hive.HiveWaitlistController
import featureflag.FlagsmithService
import io.ktor.client.HttpClient
import io.ktor.client.plugins.HttpTimeout
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import app.auth.Environment
import app.evbenor.presign.ContentNegotiationConfig
import callstats.CallStats
import io.evbenor.core.media.DyteHive
import io.evbenor.media.RoomNodeMedia
import observer.CallStatsObserver
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withTimeoutOrNull
import meeting.listener.ChatListener
import plugin.factory.DytePluginsFactory
import polls.PollsController
import polls.PollsRoomNodeController
import polls.PollsSocketServiceController
import roomnode2.RoomNodeWaitlistController
import spotlight.HiveSpotlightController
import spotlight.RoomNodeSpotlightController
import stage.StageRoomNodeController
import stage.StageSocketServiceController
import zb.ChatFactory
import app.meeting.model.RoomParticipants
import app.meeting.model.SelfParticipant
import app.media2.UtilsProvider
import app.plugin2.PluginsController
import app.room.SocketServiceRoomSocketHandler
import app.room2.RoomBase
import app.util.IdGenerator
import app.util2.MeetingError
import app.util2.MeetingErrorCode
import base.EventEmitter
import base.RoomListener
import dyte.core.feat.DyteLiveStream
import dyte.core.feat.DytePlugins
import dyte.core.feat.DytePoll
import dyte.core.feat.DyteRecording
import dyte.core.feat.MeetingChat
import dyte.core.feat.Stage
import featureflag.FlagProvider
import host.HostController
import host.HostRoomNodeController
import host.HostSocketServiceController
import id.ConnectionStateListener
import id.SockratesSocketService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.newSingleThreadContext
import kotlinx.coroutines.SupervisorJob
import meeting.listener.AttachmentListener
import meeting.listener.BreakoutListener
import meeting.listener.MeetingListener
import meeting.listener.MuteListener
import meeting.listener.ParticipantListener
import meeting.listener.ParticipantStateListener
import meeting.listener.PluginListener
import meeting.listener.PollListener
import meeting.listener.StageListener
import observability.Logger
import observability.RemoteLogger
import socket2.DefaultMessageParser
import socket2.MessageParser
import socket2.RoomNodeSocketService
import socket3.SockratesState
import spotlight.SpotlightController
import stage.StageController
import waitlist.WaitlistController
import zb.ChatStateHandler
import dyte.core.feat.MeetingInfo as DyteMeta

/**
 * The composition root: builds the controller graph on init (v1 or v2 meeting info) and is the
 * ControllerContainer every controller reaches the others through.
 */
internal class MeetingController(private val utilsProvider: UtilsProvider) : ControllerContainer, MediaControllerContract {

    /**
     * All controller coroutines share one single-threaded dispatcher, so they run one at a time;
     * the SupervisorJob keeps one failed child from cancelling its siblings.
     */
    override val scope: CoroutineScope = CoroutineScope(SupervisorJob() + newSingleThreadContext("MeetingController"))
    /**
     * The same scope under another name; ConnectionStateForwarder launches its emits through it.
     */
    val coroutineScope: CoroutineScope get() = scope
    // Replays the last socket state, so a join after the socket opened still sees it.
    val stateFlow = MutableSharedFlow<SockratesState>(replay = 1)

    // Listeners the app adds before init wait here and are copied into the controllers built on init.
    private val participantEvents = EventEmitter<ParticipantListener>()
    /**
     * Unlike the feature emitters below, this emitter and participantEvents are handed straight to
     * the ParticipantController constructor instead of going through copy().
     */
    private val muteEvents = EventEmitter<MuteListener>()
    /**
     * chatEvents and channelEvents go into the chat factory as they are, and getChatEvents keeps
     * returning this emitter even after init.
     */
    private val chatEvents = EventEmitter<AttachmentListener>()
    /**
     * Once the matching controller exists, the get*Events getters return the controller instead of
     * these emitters, so these only collect listeners added before init.
     */
    private val pluginEvents = EventEmitter<PluginListener>()
    private val pollEvents = EventEmitter<BreakoutListener>()
    private val recordingEvents = EventEmitter<PollListener>()
    private val stageEvents = EventEmitter<StageListener>()
    private val waitlistEvents = EventEmitter<ParticipantStateListener>()
    /**
     * No getter exposes this emitter; it only reaches the chat factory.
     */
    private val channelEvents = EventEmitter<ChatListener>()

    /**
     * The room bus: the waitlist, stage and room-node recording controllers and the anonymous self
     * listener subscribe to it, and joinRoom and leaveRoom emit onRoomJoined and onRoomLeft on it.
     */
    override val roomEventEmitter = EventEmitter<RoomListener>()
    /**
     * Built at construction with this container, so errorHandler and getSelfEvents work before
     * init has run.
     */
    override val eventController = EventController(this)
    override val selfController = SelfController(this)
    /**
     * Private; buildGraph initializes it with the hive flag after both socket services exist.
     */
    private val socketController = SocketController(this)
    override val platformUtilsProvider: UtilsProvider get() = utilsProvider

    /**
     * Every lateinit below is assigned only inside buildGraph. Reading one before a successful
     * init throws UninitializedPropertyAccessException, and release checks isInitialized on some
     * of them for that reason.
     */
    override lateinit var metaController: MetaController
    override lateinit var apiClient: ApiClient
    override lateinit var sockratesSocketService: SockratesSocketService
    override lateinit var roomNodeSocketService: RoomNodeSocketService
    override lateinit var messageParser: MessageParser
    override lateinit var participantController: ParticipantController
    override lateinit var permissionController: PermissionController
    override lateinit var mediaUtils: RoomBase
    /**
     * Assigned only in the room-node branch, so it stays unset for hive meetings.
     */
    override lateinit var mediaSoupController: StageApi
    override lateinit var roomJoiner: RoomJoiner
    override lateinit var liveStreamController: LiveStreamController
    override lateinit var recordingController: RecordingController
    override lateinit var chatController: ChatStateHandler
    override lateinit var pluginsController: PluginsController
    override lateinit var pollsController: PollsController
    override lateinit var stageController: StageController
    override lateinit var waitlistController: WaitlistController
    override lateinit var hostController: HostController
    override lateinit var spotlightController: SpotlightController
    override lateinit var flagProvider: FlagProvider
    /**
     * Assigned late in buildGraph because it needs the waitlist controller.
     */
    override lateinit var roomParticipants: RoomParticipants

    /**
     * Facades returned by getChat and the other getters; they are built at the end of buildGraph,
     * so those getters throw if init failed or has not run.
     */
    private lateinit var chat: MeetingChat
    private lateinit var plugins: DytePlugins
    private lateinit var poll: DytePoll
    private lateinit var recording: DyteRecording
    private lateinit var stage: Stage
    private lateinit var liveStream: DyteLiveStream
    private lateinit var meta: DyteMeta

    /**
     * buildGraph sets this value to the meeting id before chat reads it.
     */
    fun getRoomUuid(): String = metaController.roomUuidValue

    /**
     * Runs as the last step of JoinRoomPermissionsGranted, and only logs.
     */
    fun reportCallStatsDelegate() {
        Logger.info("MeetingController::joinRoom::permissions handled")
    }

    fun getChatEvents(): EventEmitter<AttachmentListener> = chatEvents
    /**
     * The eventController property already produces a JVM getter named getEventController, so this
     * function needs a different JVM name to avoid a signature clash.
     */
    @JvmName("eventControllerForClient")
    fun getEventController(): ControllerListener = eventController
    fun getSocketController(): SocketController = socketController
    fun getParticipantEvents(): EventEmitter<ParticipantListener> = participantEvents
    /**
     * The controller is itself an emitter of the same listener type, so after init new listeners
     * go straight to it. Before init they wait in pluginEvents.
     */
    fun getPluginEvents(): EventEmitter<PluginListener> =
        if (::pluginsController.isInitialized) pluginsController else pluginEvents
    fun getPollEvents(): EventEmitter<BreakoutListener> =
        if (::pollsController.isInitialized) pollsController else pollEvents
    fun getRecordingEvents(): EventEmitter<PollListener> =
        if (::recordingController.isInitialized) recordingController else recordingEvents
    /**
     * selfController exists from construction, so this getter needs no fallback.
     */
    fun getSelfEvents(): EventEmitter<MeetingListener> = selfController
    fun getStageEvents(): EventEmitter<StageListener> =
        if (::stageController.isInitialized) stageController else stageEvents
    fun getWaitlistEvents(): EventEmitter<ParticipantStateListener> =
        if (::waitlistController.isInitialized) waitlistController else waitlistEvents

    /**
     * Valid only after buildGraph has reached its facade step.
     */
    fun getChat(): MeetingChat = chat
    fun getLiveStream(): DyteLiveStream = liveStream
    fun getSelfParticipant(): SelfParticipant = selfController.selfParticipant
    fun getMeta(): DyteMeta = meta
    fun getParticipants(): RoomParticipants = roomParticipants
    fun getPlugins(): DytePlugins = plugins
    fun getPoll(): DytePoll = poll
    fun getRecording(): DyteRecording = recording
    fun getStage(): Stage = stage

    /** v1 init. */
    suspend fun initFromInfo(dyteMeetingInfo: app.meeting.model.MeetingInfo) = init(dyteMeetingInfo)

    /** v2 init. */
    suspend fun initFromConfig(dyteMeetingInfo: app.meeting.model.MeetingInfoV2) = init(dyteMeetingInfo)

    /**
     * v1 mapping: the token, base URL and audio/video flags go into the internal info, and the
     * room name is carried over through remoteName.
     */
    override suspend fun init(
        meetingInfo: app.meeting.model.MeetingInfo,
        onStart: (() -> Unit)?,
        onError: ((SdkError) -> Unit)?
    ) {
        val info = MeetingInfo2(
            meetingInfo.authToken,
            MeetingConfig(meetingInfo.enableAudio, meetingInfo.enableVideo),
            meetingInfo.baseUrl
        )
        // Only the v1 path sets remoteName; v2 info leaves it unset.
        info.remoteName = meetingInfo.roomName
        init(info, useV2Api = false, onStart, onError)
    }

    override suspend fun init(
        meetingInfo: app.meeting.model.MeetingInfoV2,
        onStop: (() -> Unit)?,
        onError: ((SdkError) -> Unit)?
    ) {
        val info = MeetingInfo2(
            meetingInfo.authToken,
            MeetingConfig(meetingInfo.enableAudio, meetingInfo.enableVideo),
            meetingInfo.baseUrl
        )
        // The v2 flag reaches ApiClient as useV2Api.
        init(info, useV2Api = true, onStop, onError)
    }

    /**
     * Errors turn into a FailedWithException event on the event controller, and
     * ErrorCallbackHandler posts each one to the main dispatcher, so delivery happens later and
     * off the calling coroutine.
     */
    private val errorHandler = ErrorCallbackHandler { error ->
        eventController.onLiveStreamStateChanged(ControllerEvent.FailedWithException(error))
    }

    /**
     * Ends in exactly one outcome: the success callback after the Idle event, or one error code.
     */
    private suspend fun init(
        info: MeetingInfo2,
        useV2Api: Boolean,
        onSuccess: (() -> Unit)?,
        onError: ((MeetingError) -> Unit)?
    ) {
        // Init errors reach the room listener and the caller's callback.
        val report = { error: MeetingError -> errorHandler.handleError(error); onError?.invoke(error); Unit }
        // Catch order matters because Exception is last. A host that fails to resolve
        // (UnknownHostException) or an IllegalArgumentException gives Invalid_Base_Url, an
        // ApiException gives Invalid_Auth_Token, and anything else is logged and gives
        // Meeting_Init_Failed. A failure partway through leaves the earlier fields assigned.
        try {
            buildGraph(info, useV2Api)
        } catch (e: java.net.UnknownHostException) {
            InvalidBaseUrlCallbackRunner(report)()
            return
        } catch (e: IllegalArgumentException) {
            InvalidBaseUrlCallbackRunner(report)()
            return
        } catch (e: app.evbenor.presign.ApiException) {
            InvalidAuthTokenCallbackRunner(report)()
            return
        } catch (e: Exception) {
            Logger.errorException("MeetingController::init::failed", e)
            MeetingInitFailedCallbackRunner(report)()
            return
        }
        // Idle is posted only after the whole graph is built.
        eventController.onLiveStreamStateChanged(ControllerEvent.Idle)
        // The success callback runs directly in this coroutine, while the error path also posts to
        // the main dispatcher through errorHandler.
        DoInitSuccessCallbackRunner(onSuccess)()
    }

    private suspend fun buildGraph(info: MeetingInfo2, useV2Api: Boolean) {
        // Built first because the API client, sockets and self participant read its peer id, room
        // name, meeting id and organization id.
        metaController = MetaController(info, this, IdGenerator(), scope)
        // Refreshed before ApiClient is built, since the client constructor copies those values.
        metaController.refreshMeetingInfo()

        apiClient = ApiClient(
            baseDomain = info.baseUrl,
            authToken = info.authToken,
            peerId = metaController.peerId,
            roomName = metaController.roomName,
            meetingId = metaController.meetingId,
            orgId = metaController.organizationId,
            useV2Api = useV2Api
        )
        // The participant settings fetch comes first; the organization id it can change is pushed
        // back into the client before the config fetch.
        val participantInfo = apiClient.fetchSettings()
        metaController.setParticipantInfo(participantInfo)
        apiClient.orgId = metaController.organizationId
        metaController.setDesignToken(participantInfo.presetInfo.ui)
        // The config gives the title and the hive flag, and that flag picks every branch below.
        val sessionInfo = apiClient.fetchConfig()
        metaController.meetingTitle = sessionInfo.title
        val useHive = sessionInfo.useHive

        // The hive flag from the config selects the socket service's media v2 mode.
        sockratesSocketService = SockratesSocketService(
            baseDomain = info.baseUrl,
            peerId = metaController.peerId,
            roomName = metaController.roomName,
            authToken = info.authToken,
            useMediaV2 = useHive
        )
        roomNodeSocketService = RoomNodeSocketService(this)
        messageParser = DefaultMessageParser()
        // Registered before connect, so the first Open state reaches stateFlow, whose replay of
        // one keeps it for a later joinRoom.
        sockratesSocketService.addStateListener(ConnectionStateForwarder(this))

        socketController.init(useHive)

        // Gets the participant and mute emitters directly, along with a grid built from the
        // preset's grid info.
        participantController = ParticipantController(
            participantEvents, muteEvents, ParticipantGrid(participantInfo.presetInfo.gridInfo), this
        )
        permissionController = PermissionController(this)

        val permissions = participantInfo.presetInfo.permissions
        // The backend type is set on the permissions before the host controller and self
        // participant read them.
        permissions.setMediaRoomType(if (useHive) app.models.SessionBackend.HIVE else app.models.SessionBackend.MEDIA_SOUP)
        val roomSocketHandler = SocketServiceRoomSocketHandler(sockratesSocketService)
        // Assigned only in the hive branch, and read only by HiveSpotlightController, which is
        // also created only when useHive is true.
        lateinit var hiveNodeSocket: DefaultHiveNodeSocketHandler
        // Stays null on the room-node path, so the later hive?.init() runs only for hive meetings.
        var hive: DyteHive? = null
        if (useHive) {
            hiveNodeSocket = DefaultHiveNodeSocketHandler(
                sockratesSocketService, BaseHttpClient.defaultConfig, metaController, apiClient
            )
            // Gets its own SFU handler instance over the same socket service, separate from the
            // one passed to DyteHive below.
            hostController = HostSocketServiceController(
                permissions.host, sockratesSocketService, DefaultHiveSFUSocketHandler(sockratesSocketService), roomSocketHandler
            )
            // callStatsObserver is declared further down, but as a property it is already set at
            // construction, before any init call can reach this line.
            hive = DyteHive(
                participantController, this, DefaultHiveSFUSocketHandler(sockratesSocketService),
                CallStats(true, callStatsObserver, Environment.PRODUCTION, scope)
            )
            mediaUtils = hive
            roomJoiner = HiveController(this, scope, hiveNodeSocket, socketController)
        } else {
            // Room-node path: the only place mediaSoupController is assigned, with room-node
            // media, joiner and host controller.
            mediaSoupController = MediaSoupController(this)
            mediaUtils = RoomNodeMedia(this)
            roomJoiner = RoomNodeRoomJoiner(this, socketController)
            hostController = HostRoomNodeController(permissions.host, roomNodeSocketService, roomSocketHandler)
        }

        // Built after the host controller because self holds it; the recorder and
        // hidden-participant permissions become the participant flags.
        val self = SelfParticipant(
            metaController.peerId, participantInfo.id, participantInfo.getName(), participantInfo.getPicture(),
            permissions.isHost(), participantInfo.getClientSpecificId(),
            ParticipantFlags(permissions.miscellaneous.recorder, permissions.miscellaneous.hiddenParticipant),
            participantInfo.presetInfo.name, selfController, participantInfo, participantController,
            metaController, hostController, permissionController
        )
        // getSelfParticipant and MediaConfigApplier read this assignment.
        selfController.selfParticipant = self

        // The platform utils read the flags, and the features read the platform utils.
        // The flags environment key: the setting meeting.flagsEnvironmentKey, blank when unset.
        flagProvider = FlagsmithService(System.getProperty("meeting.flagsEnvironmentKey") ?: "", HttpClient {
            // A fresh Ktor client with the timeout plugin and the shared content negotiation
            // config, used only by the flag provider.
            install(HttpTimeout)
            install(ContentNegotiation, ContentNegotiationConfig)
        })
        // The participant id is the flag identity, with organization, client id, room, SDK version
        // and OS as traits.
        flagProvider.initializeWithUserContext(
            participantInfo.id, mapOf(
                "entity" to metaController.organizationId,
                "clientId" to participantInfo.getClientSpecificId(),
                "roomName" to metaController.roomName,
                "sdkVersion" to BuildInfo.versionName,
                "osName" to "android",
                "osVersionName" to Build.VERSION.RELEASE,
            )
        )
        utilsProvider.initUtils(this)
        // Starts only after the flags and platform utils are set up.
        RemoteLogger.init(this)
        // Hive media starts after the platform utils it depends on.
        hive?.init()

        // Connects only after the state forwarder and utils are in place; the room-node socket is
        // started from the session config before it connects.
        sockratesSocketService.connect()
        if (!useHive) {
            roomNodeSocketService.init(sessionInfo)
            roomNodeSocketService.connect()
        }

        // Initialized right away through also.
        liveStreamController = LiveStreamController(this, sockratesSocketService).also { it.init() }

        // The recording backend follows the hive flag, and only the room-node variant also
        // subscribes to room events.
        recordingController = if (useHive) {
            RecordingController2(apiClient, permissions.host.canTriggerRecording, sockratesSocketService, scope)
        } else {
            RecordingRoomNodeController(apiClient, permissions.host.canTriggerRecording, roomNodeSocketService, scope)
                .also { roomEventEmitter.addListener(it) }
        }
        // Queued listeners are copied in before init, so they see events from the start.
        recordingController.copy(recordingEvents)
        recordingController.init()

        waitlistController = if (useHive) {
            HiveWaitlistController(
                DefaultWaitlistHostSocketHandler(sockratesSocketService), sockratesSocketService,
                roomEventEmitter, self, scope, participantController, hostController
            )
        } else {
            RoomNodeWaitlistController(roomNodeSocketService, roomEventEmitter, self, scope, participantController, hostController)
        }
        waitlistController.copy(waitlistEvents)
        // The waitlist controller subscribes to room events right after it takes over its queued
        // listeners.
        roomEventEmitter.addListener(waitlistController)
        // The waiting room's answer for self: refused, or let in and joined again. A socket open again
        // (after a reconnect) finds self joined: self joins the room again under its new peer id.
        roomEventEmitter.addListener(object : RoomListener {
            override fun onPeerLeft() {
                if (selfController.isRoomJoined) roomJoiner.reconnect()
            }
            override fun onPeerJoined() = selfController.emitEvent { it.onWaitListStatusChanged(app.meeting.model.ParticipantStatus.REJECTED) }
            override fun onLiveStreamChanged() {
                selfController.emitEvent { it.onWaitListStatusChanged(app.meeting.model.ParticipantStatus.ACCEPTED) }
                // The listener method is not suspending, so the join is launched on the scope;
                // join failures reach errorHandler.
                scope.launch { joinRoom() }
            }
        })
        // Built only once participants, host and waitlist all exist.
        roomParticipants = RoomParticipants(participantController, hostController, waitlistController)

        // Hive meetings run their features over the socket service, the others over the room node.
        val featureSocket = if (useHive) "socket-service" else "room-node"
        // Must come before the chat factory, which reads roomUuidValue.
        metaController.setRoomUuid(metaController.meetingId)
        // Chat gets both sockets and an API base made by putting an api subdomain over https in
        // front of the base URL.
        chat = ChatFactory(
            metaController.peerId, participantInfo.id, participantInfo.getName(), self,
            permissions.privateChat, permissions.chatChannel, permissions.chatMessage,
            roomNodeSocketService, sockratesSocketService, "https://api.${info.baseUrl}", utilsProvider,
            messageParser, metaController.meetingType, metaController.roomUuidValue, channelEvents, chatEvents
        ).create(featureSocket)
        chatController = chat.chatController

        // The plugin ids passed to create are the preset's plugin config keys joined by commas;
        // for example, keys a and b give "a,b".
        plugins = DytePluginsFactory(
            metaController.meetingTitle, metaController.roomName, metaController.organizationId,
            permissions.plugins, roomNodeSocketService, sockratesSocketService, apiClient, info.baseUrl,
            utilsProvider, roomEventEmitter, messageParser, pluginChatSender, roomParticipants, self, eventController
        ).create(featureSocket, permissions.plugins.getConfig().keys.joinToString(","))
        // Queued plugin listeners move to the controller built by the factory.
        pluginsController = plugins.getPluginsController()
        pluginsController.copy(pluginEvents)

        pollsController = if (useHive) {
            PollsSocketServiceController(permissions.polls, sockratesSocketService)
        } else {
            PollsRoomNodeController(permissions.polls, roomNodeSocketService)
        }
        pollsController.copy(pollEvents)
        // Subscribes after the copy, so early poll events reach queued listeners.
        pollsController.startSubscription()

        stageController = if (useHive) {
            StageSocketServiceController(
                self, sockratesSocketService, scope, participantController, selfController,
                utilsProvider.mediaUtils, roomEventEmitter, metaController.meetingType
            )
        } else {
            StageRoomNodeController(
                self, participantController, hostController, selfController, permissions, roomNodeSocketService, scope
            )
        }
        stageController.copy(stageEvents)
        // The stage controller starts first and then subscribes to room events on the next line.
        stageController.start()
        roomEventEmitter.addListener(stageController)

        spotlightController = if (useHive) {
            HiveSpotlightController(this, scope, hiveNodeSocket)
        } else {
            RoomNodeSpotlightController(this, scope)
        }
        // Registered on the meta controller, then reset to its empty state.
        metaController.setSpotlightController(spotlightController)
        spotlightController.onReset()

        // The facades come last, and only from here on do the facade getters return values.
        liveStream = DyteLiveStream(this)
        meta = DyteMeta(metaController)
        recording = DyteRecording(recordingController, scope)
        poll = DytePoll(pollsController)
        stage = Stage(stageController, scope)
    }

    // Call stats errors go to the logger.
    private val callStatsObserver = object : CallStatsObserver {
        // Used only by DyteHive's call stats on the hive path.
        override fun onError(e: Exception) {
            Logger.errorException("MeetingController::callStats", e)
        }
    }

    // Chat messages that plugins send go out as chat text.
    private val pluginChatSender = object : PluginEventListener {
        // Reads chat when it is called, which is after the chat is built, since chat is created
        // before the plugins factory.
        override suspend fun onPluginEvent(event: String) {
            chat.chatController.sendText(event)
        }
    }

    /**
     * Trace: JoinRoomStateCheck is true for any state except Open, so the first call returns the
     * first Open state. Because of the replay, a socket that is already open passes at once. If
     * nothing arrives within 30000 ms the call yields null, reports Join_Room_Failed, and stops
     * before any join.
     */
    suspend fun joinRoom() {
        // The join goes out over the socket service, so it waits for the socket to be open.
        withTimeoutOrNull(JOIN_SOCKET_TIMEOUT_MS) { stateFlow.first { !JoinRoomStateCheck()(it) } }
            ?: return errorHandler.handleError(MeetingError(MeetingErrorCode.Join_Room_Failed))
        val config = metaController.mediaOptions
        // Permissions are requested only if audio or video is enabled; when both are off the
        // prompt is skipped. The join below is not made inside these callbacks.
        if (config.enableAudio || config.enableVideo) {
            permissionController.handleStageTransition(
                config.enableAudio, config.enableVideo,
                JoinRoomPermissionsGranted(AvPermissionsGrantedLog, this), AvPermissionsDeniedLog
            )
        }
        // isRoomJoined is set first so that the onPeerLeft reconnect check sees it, and
        // participants are initialized before the onRoomJoined listeners run.
        roomJoiner.joinRoom(onSuccess = {
            selfController.isRoomJoined = true
            participantController.initialize(MeetingInitData(metaController.meetingId))
            roomEventEmitter.emitEvent { it.onRoomJoined() }
            eventController.onLiveStreamStateChanged(ControllerEvent.ParticipantJoined(selfController.selfParticipant))
            // Errors are logged here instead of reaching the scope: a stop soon after the join leaves the loads unanswered.
            scope.launch {
                try {
                    chat.start()
                    pollsController.loadPolls()
                } catch (e: Exception) {
                    Logger.errorException("MeetingController::joinRoom::load", e)
                }
            }
        }, onError = { error -> errorHandler.handleError(error) })
    }

    suspend fun leaveRoom() {
        // The room listeners hear the leave start (Paused) and its end (Recording).
        eventController.onLiveStreamStateChanged(ControllerEvent.Paused)
        (roomJoiner as? HiveController)?.leave() ?: roomJoiner.onDestroy()
        // Cleared so that a later onPeerLeft does not call reconnect.
        selfController.isRoomJoined = false
        roomEventEmitter.emitEvent { it.onRoomLeft() }
        eventController.onLiveStreamStateChanged(ControllerEvent.Recording)
    }

    /**
     * Each teardown step checks isInitialized, so release after a failed or absent init touches
     * only what exists. The order is joiner, sockets, media, then event controller. An exception
     * skips the remaining steps and gives Unknown_Error.
     */
    suspend fun release(onReleaseSuccess: () -> Unit, onReleaseFailed: (MeetingError) -> Unit) {
        try {
            if (::roomJoiner.isInitialized) roomJoiner.onDestroy()
            if (::sockratesSocketService.isInitialized) sockratesSocketService.disconnect()
            if (::roomNodeSocketService.isInitialized) roomNodeSocketService.disconnect()
            if (::mediaUtils.isInitialized) {
                (mediaUtils as? DyteHive)?.releaseScope()
                utilsProvider.mediaUtils.release()
            }
            eventController.dispose()
            // The init success runner is reused, and it just calls the release callback.
            DoInitSuccessCallbackRunner(onReleaseSuccess)()
        } catch (e: Exception) {
            UnknownErrorCallbackRunner(onReleaseFailed)()
        }
    }

    companion object {
        /**
         * How long joinRoom waits for the socket to open: 30000 ms, that is 30 seconds.
         */
        private const val JOIN_SOCKET_TIMEOUT_MS = 30_000L
    }

    /**
     * Like the runners below, it calls the callback with one fixed error code and does nothing
     * when the callback is null.
     */
    class MeetingInitFailedCallbackRunner(private val onError: ((MeetingError) -> Unit)?) {
        operator fun invoke() {
            onError?.invoke(MeetingError(MeetingErrorCode.Meeting_Init_Failed))
        }
    }

    class InvalidBaseUrlCallbackRunner(private val onError: ((MeetingError) -> Unit)?) {
        operator fun invoke() {
            onError?.invoke(MeetingError(MeetingErrorCode.Invalid_Base_Url))
        }
    }

    class InvalidAuthTokenCallbackRunner(private val onError: ((MeetingError) -> Unit)?) {
        operator fun invoke() {
            onError?.invoke(MeetingError(MeetingErrorCode.Invalid_Auth_Token))
        }
    }

    class UnknownErrorCallbackRunner(private val onError: ((MeetingError) -> Unit)?) {
        operator fun invoke() {
            onError?.invoke(MeetingError(MeetingErrorCode.Unknown_Error))
        }
    }

    class DoInitSuccessCallbackRunner(private val onSuccess: (() -> Unit)?) {
        operator fun invoke() {
            onSuccess?.invoke()
        }
    }

    /**
     * Each error starts a new main-dispatcher coroutine, so callbacks run asynchronously and in
     * launch order; a null callback makes this a no-op.
     */
    class ErrorCallbackHandler(private val onError: ((MeetingError) -> Unit)?) {

        fun handleError(error: MeetingError) {
            onError?.let {
                MainScope().launch {
                    onError.invoke(error)
                }
            }
        }

    }

    // Forwards socket connection state changes into the controller's state flow.
    class ConnectionStateForwarder(private val controller: MeetingController) :
        ConnectionStateListener {

        /**
         * Emitting from the controller scope keeps the socket callback from blocking; replay keeps
         * only the latest state.
         */
        override fun onStateChanged(newState: SockratesState) {

            controller.coroutineScope.launch {
                controller.stateFlow.emit(newState)
            }

        }
    }

    /**
     * True while the socket is not open; joinRoom negates it to wait for Open.
     */
    class JoinRoomStateCheck() {

        operator fun invoke(state: SockratesState): Boolean {

            return state != SockratesState.Open

        }

    }

    /**
     * Only the MeetingError half of the pair reaches the callback; the exception is not passed on.
     */
    class DoInitErrorCallbackRunner(private val onError: ((MeetingError) -> Unit)?, private val errorPair: Pair<Exception, MeetingError>) {
        operator fun invoke() {
            onError?.invoke(errorPair.second)
        }
    }

    /**
     * Same behaviour as DoInitErrorCallbackRunner: only errorPair.second is delivered.
     */
    class InitErrorCallbackRunner(private val onError: ((MeetingError) -> Unit)?, private val errorPair: Pair<Exception, MeetingError>) {
        operator fun invoke() {
            onError?.invoke(errorPair.second)
        }
    }

    /**
     * Pushes the self video participant, read from selfController at call time, to one meeting
     * listener.
     */
    class MediaConfigApplier(
        private val controller: MeetingController,
    ) : (MeetingListener) -> Unit {
        override fun invoke(listener: MeetingListener) {
            listener.onVideoParticipantChanged(controller.selfController.videoParticipant())
        }
    }

    /**
     * Passed by joinRoom as the granted callback of JoinRoomPermissionsGranted.
     */
    object AvPermissionsGrantedLog : () -> Unit {
        override fun invoke() {
            Logger.error("both audio and video platform permissions are granted")
        }
    }

    /**
     * Passed by joinRoom as the denied callback of handleStageTransition.
     */
    object AvPermissionsDeniedLog : () -> Unit {
        override fun invoke() {
            Logger.error("we do not have access to audio/video permissions")
        }
    }

    /**
     * The granted callback is posted to the main dispatcher, while reportCallStatsDelegate runs at
     * once, so its log line can come before the granted one.
     */
    class JoinRoomPermissionsGranted(
        private val onGranted: (() -> Unit)?,
        private val controller: MeetingController,
    ) : () -> Unit {
        override fun invoke() {
            onGranted?.let { cb ->
                MainScope().launch {
                    cb.invoke()
                }
            }
            controller.reportCallStatsDelegate()
        }
    }

}
