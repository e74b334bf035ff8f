package controllers

import app.meeting.model.RoomParticipants
import app.media2.UtilsProvider
import app.plugin2.PluginsController
import app.presign.NetworkService
import app.room2.RoomBase
import base.EventEmitter
import base.RoomListener
import featureflag.FlagProvider
import id.SockratesSocketService
import polls.PollsActions
import socket2.MessageParser
import socket2.SocketService
import stage.StageController
import zb.ChatStateHandler

/**
 * Single holder of every controller and service. Controllers take it in their constructor and
 * reach one another through it; LiveStreamController, for example, reads roomStateProvider,
 * eventController and roomApi from it.
 */
interface ControllerContainer {
    val sessionController: LiveStreamControl
    val liveStreamHandler: StageApi
    val meetingInfo: StageController
    val socketConnection: SelfController
    val pluginManager: RoomBase
    val eventController: ControllerListener
    val roomStateProvider : MeetingInfo
    val mediaController:ChatStateHandler
    val stageController :RoomJoiner
    val stageStatusController:PluginsController
    val stageRequestHandler :StageTransitionHandler
    val stageEventSource: FlagProvider
    val audioController:ParticipantController
    val videoController:RoomParticipants
    val networkStatus:SockratesSocketService
    val recordingController:UtilsProvider
    val participantStore:PollsActions
    val chatMessageStore:EventEmitter<RoomListener>
    val peerStore:MessageParser
    val permissionStore:SocketService
    val roomApi : NetworkService
}
