package controllers

import connection.MediaConnectionUpdate
import consumers.MediaConsumer
import media.edge.PeerJoinBroadcastResponse
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import listeners.MediaConnectionListener
import media.IHive
import socket.room.BroadcastMessage
import models.WaitlistStatus
import observability.Logger
import participants.ParticipantFlags
import participants.ParticipantInfo
import participants.ParticipantMetadata
import producers.ProducerToggleBroadcast

// Reacts to hive media broadcasts: peer joins and leaves, producer toggles and closes.
internal class HiveController(
    val controllerContainer: ControllerContainer,
    private val scope: CoroutineScope,
    private val selfPeerId: String,
) {

    private val logger = Logger

    /**
     * Peer-join broadcasts are dropped until this is set.
     */
    var roomJoined = false

    /**
     * The cast is deferred to first use. A mediaUtils that is not an IHive fails there with
     * ClassCastException.
     */
    private val hive: IHive by lazy {
        controllerContainer.mediaUtils as IHive
    }

    val mediaConnectionListener = object : MediaConnectionListener {}

    fun notifyMediaConnectionUpdate(update: MediaConnectionUpdate) {
        controllerContainer.mediaEventController.triggerEvent { it.onMediaConnectionUpdate(update) }
    }

    fun notifyBroadcastMessage(message: BroadcastMessage, payload: HashMap<String, Any>) {
        controllerContainer.eventController.triggerEvent { it.onBroadcastMessage(message.type, payload) }
    }

    fun notifyWaitlisted() {
        controllerContainer.eventController.triggerEvent { it.onWaitlistStatusUpdate(WaitlistStatus.WAITING) }
    }

    fun onMediaRoomTerminationBroadcast() {
        scope.launch {
            handleMediaRoomTermination()
        }
    }

    fun onPeerJoinedBroadcast(payload: ByteArray?) {
        scope.launch {
            logger.info("HiveDebug: Peer Joined Broadcast")
            if (!roomJoined) return@launch
            try {
                // A null payload throws here and is logged by the catch below. A response without
                // a participant is dropped silently.
                val peer = PeerJoinBroadcastResponse.ADAPTER.decode(payload!!).participant ?: return@launch
                logger.info("HiveController: Got peer joined with Id: ${peer.peerId}")
                // Our own join echoes back and must not add a duplicate participant.
                if (selfPeerId == peer.peerId) return@launch
                // Hive peers start with audio and video off. A missing userId becomes an empty
                // string.
                val participant = ParticipantInfo(
                    id = peer.peerId,
                    name = peer.displayName,
                    audioEnabled = false,
                    flags = ParticipantFlags(),
                    isHiveParticipant = true,
                    userId = peer.userId ?: "",
                    metadata = ParticipantMetadata("", ""),
                    videoEnabled = false,
                )
                controllerContainer.participantController.onPeerJoined(participant)
                // The grid is refreshed after the join so the new peer can appear in it.
                controllerContainer.participantController.refreshGridParticipants()
            } catch (e: Exception) {
                logger.info("HiveController: Error in peer joined broadcast")
            }
        }
    }

    fun onPeerLeaveBroadcast(peerId: String) {
        scope.launch {
            hive.cleanupConsumers(peerId)
        }
    }

    fun onPeerProducerCloseBroadcast(consumerId: String?) {
        // The Deferred is discarded, so a failure in closeConsumer is never observed here. A null
        // consumerId does nothing.
        scope.async {
            consumerId?.let { hive.closeConsumer(it, null) }
        }
    }

    fun onSelfAudioProducerToggleBroadcast() {
        scope.launch {
            // This broadcast only ever disables the local producer, never re-enables it.
            controllerContainer.selfController.disableAudio()
        }
    }

    fun onSelfVideoProducerToggleBroadcast() {
        scope.launch {
            controllerContainer.selfController.disableVideo()
        }
    }

    fun onConsumerToggleBroadcast(toggle: ProducerToggleBroadcast, consumer: MediaConsumer) {
        scope.launch {
            if (toggle.paused) {
                // The consumer is paused first, then the hive is told, keeping its state in step.
                consumer.pause()
                hive.onConsumerPaused(consumer.id)
            } else {
                consumer.resume()
                hive.onConsumerResumed(consumer.id)
            }
        }
    }

    private suspend fun handleMediaRoomTermination() {
    }
}
