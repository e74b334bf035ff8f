/*
 * Declares a read-only set of properties, one per controller or service plus a coroutine scope,
 * that an implementation supplies and that any controller holding it can read. It has no methods
 * and holds no logic, so wiring order and lifetimes belong to the implementing class. Several
 * entries are typed by narrow interfaces rather than concrete classes, so callers see only what
 * those interfaces expose.
 */
package controllers

import app.meeting.model.RoomParticipants
import app.media2.UtilsProvider
import app.plugin2.PluginsController
import app.evbenor.presign.NetworkService
import app.room2.RoomBase
import base.EventEmitter
import base.RoomListener
import featureflag.FlagProvider
import host.HostController
import kotlinx.coroutines.CoroutineScope
import id.SockratesSocketService
import polls.PollsController
import socket2.MessageParser
import socket2.SocketService
import spotlight.SpotlightController
import stage.StageController
import waitlist.WaitlistController
import zb.ChatStateHandler

/**
 * Single holder of every controller and service. Controllers take it in their constructor and
 * reach one another through it; LiveStreamController, for example, reads metaController,
 * eventController and apiClient from it.
 */
internal interface ControllerContainer {
    val scope: CoroutineScope
    val liveStreamController: LiveStreamControl
    /**
     * Exposed only as StageApi, so callers reach room id, participant and token operations through
     * it.
     */
    val mediaSoupController: StageApi
    val stageController: StageController
    val selfController: SelfController
    val mediaUtils: RoomBase
    /**
     * LiveStreamController reports each livestream state change through onLiveStreamStateChanged
     * on this listener.
     */
    val eventController: ControllerListener
    val metaController: MeetingInfo
    val chatController: ChatStateHandler
    val roomJoiner: RoomJoiner
    val pluginsController: PluginsController
    val permissionController: PermissionController
    val flagProvider: FlagProvider
    val participantController: ParticipantController
    val roomParticipants: RoomParticipants
    val sockratesSocketService: SockratesSocketService
    val platformUtilsProvider: UtilsProvider
    val pollsController: PollsController
    val roomEventEmitter: EventEmitter<RoomListener>
    val messageParser: MessageParser
    val roomNodeSocketService: SocketService
    val apiClient: NetworkService
    val recordingController: RecordingController
    val hostController: HostController
    val waitlistController: WaitlistController
    val spotlightController: SpotlightController
}
