/*
 * Watches the connection state of two socket services for one meeting and turns it into lifecycle
 * events for LifecycleListener subscribers and room events on the container's room emitter. init
 * must run first: it fills the lateinit fields and registers listeners on both sockets and on
 * network loss. Each listener callback launches its handler on a single-thread coroutine scope, so
 * handlers and the flags they change run one at a time. On an unexpected disconnect or network
 * loss, reconnectSocketsWithNewPeerId disconnects the sockets, generates a new peer id, hands it
 * to both sockets and the participant controller, and reconnects.
 */
package controllers

import app.meeting.model.ParticipantStatus
import base.EventEmitter
import base.RoomListener
import id.ConnectionStateListener
import id.SocketService
import id.SignalingProtocol as SocketServiceUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.newSingleThreadContext
import meeting.listener.LifecycleListener
import observability.AppLogger
import socket.room.JoinRoomRequest
import socket.room.Peer
import socket.room.PeerInfoResponse
import socket2.ConnectionEvent
import socket2.ConnectionEventListener
import socket2.RoomNodeSocketService
import socket3.SockratesState

internal class SocketController(private val controllerContainer: MeetingController) :
    EventEmitter<LifecycleListener>() {
    private lateinit var oldSocket: RoomNodeSocketService
    private lateinit var newSocket: SocketService
    private lateinit var internalEmitter: EventEmitter<RoomListener>
    /**
     * Set by reconnectSocketsWithNewPeerId and cleared only in onConnected, so any further trigger
     * returns early until a connected event arrives.
     */
    private var reconnecting = false
    private var isHiveMeeting = false
    /**
     * False until the first onConnected; it separates the first connection from later ones, and
     * init resets it.
     */
    private var socketServiceConnected = false
    /**
     * Keeps notifyConnectedIfReady to at most one onStopped per connection; onConnected clears it.
     */
    private var reconnectNotified = false
    private lateinit var connectionWatcher: NetworkDisconnectListener
    private var socketId: Long = -1
    /**
     * One thread per controller, so handlers launched here never overlap.
     */
    private val scope: CoroutineScope = CoroutineScope(
        newSingleThreadContext("MeetingScope" + this.hashCode())
    )

    /**
     * All three conditions must hold, and the flag is set before emitting, so repeated calls emit
     * once.
     */
    private fun notifyConnectedIfReady() {
        if (socketServiceConnected && hasSocketId() && !reconnectNotified) {
            reconnectNotified = true
            emitEvent { obj: LifecycleListener -> obj.onStopped() }
        }
    }

    /**
     * Any value except 0 counts as present; the starting value of -1 passes this check.
     */
    private fun hasSocketId(): Boolean {
        return socketId != 0L
    }

    /**
     * Emits only before the first successful connection; after that, failed attempts emit nothing.
     */
    private fun onConnectFailed() {
        if (!socketServiceConnected) {
            emitEvent { obj: LifecycleListener -> obj.onStarted() }
        }
    }

    /**
     * The flag is set only after the branch, so the first connection emits onCreated and every
     * later one emits onDestroyed.
     */
    private fun onConnected() {
        reconnecting = false
        reconnectNotified = false
        if (!socketServiceConnected) {
            emitEvent { obj: LifecycleListener -> obj.onCreated() }
        } else {
            emitEvent { obj: LifecycleListener -> obj.onDestroyed() }
        }
        socketServiceConnected = true
    }

    /**
     * Before the first connection this emits onPaused; after it, the call goes to
     * notifyConnectedIfReady instead.
     */
    private fun onConnecting() {
        if (!socketServiceConnected) {
            emitEvent { obj: LifecycleListener -> obj.onPaused() }
        } else {
            notifyConnectedIfReady()
        }
    }

    private fun onDisconnected() {
        emitEvent { obj: LifecycleListener -> obj.onResumed() }
    }

    /**
     * Each call registers another set of listeners on the sockets, so calling it twice makes every
     * event run its handlers twice.
     */
    fun init(isHiveMeeting: Boolean) {
        oldSocket = controllerContainer.roomNodeSocketService
        newSocket = controllerContainer.sockratesSocketService
        internalEmitter = controllerContainer.roomEventEmitter
        this.isHiveMeeting = isHiveMeeting
        socketServiceConnected = false
        // Only one socket drives the lifecycle callbacks: newSocket states for hive meetings,
        // oldSocket events otherwise.
        if (isHiveMeeting) {
            AppLogger.debug("SocketController::init::its a hive meeting, we're gonna use socket service to detect connections/disconnections")
            newSocket.addStateListener(object : ConnectionStateListener {
                override fun onStateChanged(newState: SockratesState) {
                    scope.launch { handleSocketServiceState(newState) }
                }
            })
        } else {
            AppLogger.debug("SocketController::init::its a room-node meeting, we're gonna use room-node socket to detect connections/disconnections")
            oldSocket.addConnectionEventListener(object : ConnectionEventListener {
                override fun onConnectionEvent(event: ConnectionEvent) {
                    scope.launch { handleLegacyEvent(event) }
                }
            })
        }

        // Both sockets are always observed for reconnection handling
        newSocket.addStateListener(object : ConnectionStateListener {
            override fun onStateChanged(newState: SockratesState) {
                scope.launch { handleNewState(newState) }
            }
        })
        oldSocket.addConnectionEventListener(object : ConnectionEventListener {
            override fun onConnectionEvent(event: ConnectionEvent) {
                scope.launch { handleLegacyEventAsync(event) }
            }
        })

        // Losing the network leads into the same reconnect path as an unexpected socket
        // disconnect.
        connectionWatcher = NetworkDisconnectListener(controllerContainer.platformUtilsProvider) {
            scope.launch { reconnectSocketsWithNewPeerId() }
        }
    }

    /**
     * Open maps to onConnected, Closing to onConnecting, Connecting to onConnectFailed and
     * Disconnected to onDisconnected; any other state is only logged.
     */
    private fun handleSocketServiceState(newState: SockratesState) {
        AppLogger.debug("SocketController::" + newState::class.simpleName)
        if (newState is SockratesState.Open) {
            AppLogger.debug("SocketController Connection::SocketService Connected")
            onConnected()
        } else if (newState is SockratesState.Closing) {
            AppLogger.debug("SocketController Connection::SocketService Connecting")
            onConnecting()
        } else if (newState is SockratesState.Connecting) {
            AppLogger.warn("SocketController Connection::SocketService ConnectFailed")
            onConnectFailed()
        } else if (newState is SockratesState.Disconnected) {
            AppLogger.error("SocketController Connection::SocketService Disconnected")
            onDisconnected()
        }
    }

    /**
     * On Open, a hive meeting emits onPeerLeft; a room-node meeting rejoins through the socket
     * service only if self had joined or was waiting. A Disconnected state with code 1000, the
     * normal WebSocket closure, is ignored, and any other code reconnects.
     */
    private suspend fun handleNewState(state: SockratesState) {
        AppLogger.debug("SocketController::New::" + state::class.simpleName)
        if (state is SockratesState.Open) {
            if (isHiveMeeting) {
                internalEmitter.emitEvent { obj: RoomListener -> obj.onPeerLeft() }
            } else if (controllerContainer.selfController.isRoomJoined
                || controllerContainer.selfController.selfParticipant
                    .status === ParticipantStatus.WAITING
            ) {
                joinRoomSockratesSocketService()
            }
        } else if (state is SockratesState.Disconnected && state.code != 1000) {
            reconnectSocketsWithNewPeerId()
        }
    }

    /**
     * Only Connected and Disconnected events reach the lifecycle callbacks; other event types are
     * ignored.
     */
    private fun handleLegacyEvent(e: ConnectionEvent) {
        if (e is ConnectionEvent.Connected) {
            AppLogger.debug("SocketController Connection::SocketIO Connected")
            onConnected()
        } else if (e is ConnectionEvent.Disconnected) {
            AppLogger.error("SocketController Connection::SocketIO Disconnected")
            onDisconnected()
        }
    }

    /* handle Connection States */
    private suspend fun handleLegacyEventAsync(event: ConnectionEvent) {
        // A Connected event on the old socket emits onPeerLeft only for room-node meetings. A
        // Disconnected event reconnects unless its reason marks it as started by the client.
        AppLogger.debug("SocketController::Old::" + event::class.simpleName)
        if (event is ConnectionEvent.Connected) {
            if (!isHiveMeeting) {
                internalEmitter.emitEvent { obj: RoomListener -> obj.onPeerLeft() }
            }
        } else if (event is ConnectionEvent.Disconnected) {
            // A client-initiated disconnect does not trigger a reconnection
            if (event.reason != "io client disconnect") {
                reconnectSocketsWithNewPeerId()
            }
        }
    }

    /** Whether the room's reply says self waits in the waiting room. */
    suspend fun joinRoomSockratesSocketService(): Boolean {
        // send join room to socket service
        val preset = controllerContainer.metaController.presetName
        val name = controllerContainer.selfController.selfParticipant.displayName
        val picture = controllerContainer.selfController.selfParticipant.picture
        try {
            // An empty room name is sent for hive meetings; otherwise the container's room UUID is
            // sent.
            val roomName = if (isHiveMeeting) "" else controllerContainer.getRoomUuid()

            // This is where the socketService roomName will be set.
            controllerContainer.metaController.roomName = roomName

            // The request reads the room name back from metaController, so the assignment above
            // must come first.
            val joinRoomRequest = JoinRoomRequest(
                peer = Peer(presetId = preset, displayPictureUrl = picture, displayName = name),
                room_uuid = controllerContainer.metaController.roomName
            )
            val type = SocketServiceUtils.RoomRequestType.JOIN_ROOM.code
            // The request is encoded to bytes with its generated ADAPTER and sent with the
            // join-room type code.
            val service = JoinRoomRequest.ADAPTER.encode(joinRoomRequest)
            // The result is true only when a reply arrives, decodes, carries a peer, and that
            // peer's waitlisted is true. A null reply, a missing peer or a null waitlisted all
            // give false.
            return newSocket.requestResponse(
                type,
                service
            )?.let { PeerInfoResponse.ADAPTER.decode(it).peer?.waitlisted } == true
        } catch (e: Exception) {
            // Join failures are logged and swallowed, and the caller hears self does not wait.
            AppLogger.errorException("Controller::sendJoinRoomSocketService::failed", e)
        }
        // Reached only after an exception, because the try block returns on every other path.
        return false
    }

    /**
     * The guard and the flag make overlapping triggers, such as a socket drop together with
     * network loss, run the sequence once. onReconnected is emitted before any socket is
     * disconnected.
     */
    private suspend fun reconnectSocketsWithNewPeerId() {
        AppLogger.info("SocketController: reconnectSocketsWithNewPeerId $reconnecting")
        if (reconnecting) {
            AppLogger.info("SocketController::reconnectSocketsWithNewPeerId::already in reconnection")
            return
        }
        reconnecting = true
        internalEmitter.emitEvent { obj: RoomListener -> obj.onReconnected() }

        // Disconnect both the sockets
        if (!isHiveMeeting) {
            // A failure to disconnect oldSocket is logged and the reconnect continues. A failure
            // in newSocket.disconnect is handled the same way.
            try {
                oldSocket.disconnect()
            } catch (e: Exception) {
                AppLogger.warnException(
                    "SocketController: reconnectSocketsWithNewPeerId::error while disconnecting oldSocket", e
                )
            }
        }
        try {
            newSocket.disconnect()
        } catch (e: Exception) {
            AppLogger.warnException(
                "SocketController: reconnectSocketsWithNewPeerId::error while disconnecting newSocket", e
            )
        }

        // Generate the new peer id
        val currentPeerId: String = controllerContainer.selfController.selfParticipant.id
        // The current id is read before a new one is generated, so the participant controller gets
        // both the old and the new id.
        val newPeerId: String = controllerContainer.metaController.generatePeerId()

        AppLogger.info(
            "SocketController::reconnectSocketsWithNewPeerId::rejoining with new peerId $newPeerId"
        )

        if (!isHiveMeeting) {
            // The old socket gets the new peer id through emit while it is disconnected, before it
            // reconnects.
            oldSocket.emit(newPeerId)
        }

        newSocket.updatePeerId(newPeerId)

        controllerContainer.participantController.onPeerIdChanged(
            currentPeerId,
            newPeerId
        )
        // Reconnect the sockets with the new peer id
        if (!isHiveMeeting) {
            // For room-node meetings the old socket reconnects first and onStopped is emitted
            // right after that call, before newSocket.connect. reconnecting stays true until
            // onConnected runs.
            oldSocket.connect()
            emitEvent { obj: LifecycleListener -> obj.onStopped() }
        }
        newSocket.connect()
    }
}
