/*
 * Tracks livestream state from socket messages and the API client, and caches the stream URL,
 * status and peer count for getSnapshot. init registers one listener for four message codes and
 * launches a URL load in the controller scope. After that, socket messages drive the status
 * changes. start and stop only emit events and call the API client; they never set the status
 * themselves. Every change is pushed to the container's event controller through
 * onLiveStreamStateChanged.
 */
package controllers

import id.MessageListener
import id.SignalingProtocol.RoomRequestType
import id.SocketService
import kotlinx.coroutines.launch
import livestream.LivestreamEvent
import observability.SdkLogger
import socket.room.RoomPeerCountResponse

/**
 * Interacts with socket server to detect "LiveStreaming" state.
 */
internal class LiveStreamController(
    controllerContainer: ControllerContainer,
    private val socketService: SocketService,
) : AbstractPermissionController(controllerContainer), LiveStreamControl {
    /**
     * Stays 0 until the first ROOM_PEER_COUNT message arrives.
     */
    private var peerCount: Int = 0
    /**
     * Starts at NONE. Socket messages set it, and so does the URL load, which puts it back to NONE
     * if it fails.
     */
    private var streamStatus = ConnectionState.NONE
    /**
     * One listener is shared by all four registered codes, and the when below dispatches on the
     * code. A null payload is logged and dropped before any state changes.
     */
    private val socketListener: MessageListener =
        MessageListener { code, data, bytes ->
            if (bytes == null) {
                SdkLogger.warn("DyteLiveStream::socketEvent $code::received payload is null")
                return@MessageListener
            }
            when (code) {
                RoomRequestType.STARTED.code -> {
                    SdkLogger.info("DyteLiveStream::onEvent::Started")
                    controllerContainer.eventController.onLiveStreamStateChanged(ControllerEvent.Ended)
                    // One event is emitted before the status and URL are updated and another
                    // after, so listeners of the second event see the new URL through getSnapshot.
                    streamStatus = ConnectionState.STARTED
                    val rtc = LivestreamEvent.ADAPTER.decode(bytes)
                    streamUrl = rtc.url
                    controllerContainer.eventController.onLiveStreamStateChanged(ControllerEvent.Reconnecting)
                }

                RoomRequestType.STOPPED.code -> {
                    SdkLogger.info("DyteLiveStream::onEvent::Stopped")
                    controllerContainer.eventController.onLiveStreamStateChanged(ControllerEvent.Connected)
                    streamStatus = ConnectionState.STOPPED
                    controllerContainer.eventController.onLiveStreamStateChanged(ControllerEvent.Connecting)
                }

                RoomRequestType.ERRORED.code -> {
                    SdkLogger.info("DyteLiveStream::onEvent::Errored")
                    streamStatus = ConnectionState.ERRORED
                    controllerContainer.eventController.onLiveStreamStateChanged(ControllerEvent.Disconnected)
                }

                RoomRequestType.ROOM_PEER_COUNT.code -> {
                    SdkLogger.info("DyteLiveStream::onEvent::Room_Peer_Count")
                    val roomPeerCountResponse = RoomPeerCountResponse.ADAPTER.decode(bytes)
                    // For example, a count of 12 sets peerCount to 12 and emits ValueEvent(12).
                    peerCount = roomPeerCountResponse.count.toInt()
                    controllerContainer.eventController.onLiveStreamStateChanged(ControllerEvent.ValueEvent(peerCount))
                }
                else -> {}
            }
        }
    /**
     * Null until the URL load or a STARTED message sets it; each STARTED payload replaces the
     * earlier value.
     */
    private var streamUrl: String? = null

    override fun init() {
        socketService.addMessageListener(RoomRequestType.STARTED.code, socketListener)
        socketService.addMessageListener(RoomRequestType.STOPPED.code, socketListener)
        socketService.addMessageListener(RoomRequestType.ERRORED.code, socketListener)
        socketService.addMessageListener(RoomRequestType.ROOM_PEER_COUNT.code, socketListener)
        loadLiveStreamUrl()
    }

    private fun loadLiveStreamUrl() {
        scope.launch {
            try {
                streamUrl = controllerContainer.apiClient.fetchDeviceId()
                streamStatus = ConnectionState.STARTED
                controllerContainer.eventController.onLiveStreamStateChanged(ControllerEvent.Reconnecting)
            } catch (e: Exception) {
                streamStatus = ConnectionState.NONE
                SdkLogger.info("LivestreamController::loadURL::failed")
            }
        }
    }

    override suspend fun start() {
        SdkLogger.info("DyteLiveStream::start::")
        // The event fires before the API call, so listeners receive it even when the call then
        // fails.
        controllerContainer.eventController.onLiveStreamStateChanged(ControllerEvent.Ended)
        try {
            controllerContainer.apiClient.flush()
        } catch (e: Exception) {
            controllerContainer.eventController.onLiveStreamStateChanged(ControllerEvent.Disconnected)
            SdkLogger.errorException("LivestreamController::start::failed", e)
        }
    }

    override suspend fun loadData() {
        // Both requests go out with no payload, and the method returns without waiting for any
        // reply.
        socketService.send(RoomRequestType.GET_STAGE_PEERS.code, null)
        socketService.send(RoomRequestType.GET_STAGE_REQUESTS.code, null)
    }

    /**
     * The title is read from metaController on each call; the other fields are the cached
     * values.
     */
    override fun getSnapshot(): LivestreamData {
        return LivestreamData(
            url = streamUrl,
            title = controllerContainer.metaController.roomName,
            state = streamStatus,
            peerCount = peerCount,
        )
    }

    override suspend fun stop() {
        SdkLogger.info("DyteLiveStream::stop::")
        controllerContainer.eventController.onLiveStreamStateChanged(ControllerEvent.Connected)
        try {
            controllerContainer.apiClient.reportHealth()
        } catch (e: Exception) {
            controllerContainer.eventController.onLiveStreamStateChanged(ControllerEvent.Disconnected)
            SdkLogger.errorException("LivestreamController::stop::failed", e)
        }
    }
}
