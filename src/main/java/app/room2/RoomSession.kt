/*
 * Declares the internal room session contract built on RoomBase. It adds send and receive
 * transport setup, consumer and producer bookkeeping, self track access, and sharing of camera and
 * microphone tracks. Callers reach the socket request handler and a shared flow of HiveEvent
 * values through getters. The producer-to-consumer id map is returned as a MutableMap, so callers
 * can edit it directly.
 */
package app.room2

import app.hive.HiveConsumer
import app.hive.HiveEvent
import app.hive.socket.HiveRequestHandler
import hive.ConsumerOptions
import io.evbenor.core.network.models.IceServerData
import io.evbenor.webrtc.AudioStreamTrack
import io.evbenor.webrtc.MediaStreamTrack
import io.evbenor.webrtc.VideoStreamTrack
import kotlinx.coroutines.flow.MutableSharedFlow
import socket.outbound.TransportDirection

internal interface RoomSession : RoomBase {

    fun removeProducer(type: String, shouldStopTrack: Boolean?)
    suspend fun setupTransports(iceServers: List<IceServerData>? = null)
    fun init()
    suspend fun handleNewConsumer(options: ConsumerOptions)
    suspend fun createWebRtcTransportProd(
        direction: TransportDirection?,
        list: List<IceServerData>
    )
    suspend fun createWebRtcTransportRecv(
        direction: TransportDirection?,
        list: List<IceServerData>
    )
    fun getSocketHandler(): HiveRequestHandler
    fun getEvents(): MutableSharedFlow<HiveEvent>
    fun getProducerToConsumerIds(): MutableMap<String, String>
    fun getConsumers(): Map<String, HiveConsumer>
    suspend fun consumePeer(peerId: String)
    /**
     * Overloads RoomBase.cleanupConsumers with an optional participant id.
     */
    suspend fun cleanupConsumers(participantId: String?)
    /**
     * The pair holds the audio track first and the video track second, and either may be null.
     */
    fun getSelfTracks(): Pair<AudioStreamTrack?, VideoStreamTrack?>
    suspend fun shareCam(track: MediaStreamTrack?)
    suspend fun shareMic(track: MediaStreamTrack?)
    suspend fun resetVideoProducers(camTrack: MediaStreamTrack?, screenTrack: MediaStreamTrack?)
    suspend fun closeConsumer(consumerId: String, force: Boolean? = null)

    suspend fun cleanupTransport()
}
