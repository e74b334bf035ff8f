package app.room2

import app.hive.HiveConsumer
import app.hive.HiveEvent
import app.hive.ProducerParams
import app.hive.socket.HiveRequestHandler
import flow.EventFlow
import io.evbenor.core.network.models.IceServerData
import socket.outbound.TransportDirection
import webrtc.AudioTrackWrapper
import webrtc.MediaTrackBase
import webrtc.ProducerState

interface RoomSession : RoomBase {

    fun setProducerPaused(id: String, pause: Boolean?)
    suspend fun setupTransports(iceConfig: List<IceServerData>? = null)
    fun clearSession()
    suspend fun onPeerUpdate(model: ProducerParams)
    suspend fun createTransport(
        direction: TransportDirection?,
        iceParameters: List<IceServerData>
    )
    suspend fun connectTransport(
        direction: TransportDirection?,
        iceParameters: List<IceServerData>
    )
    fun getConfig(): HiveRequestHandler
    fun getPeersFlow(): EventFlow<HiveEvent>
    fun getMetadata(): Map<String, String>
    fun getParticipants(): Map<String, HiveConsumer>
    suspend fun removeParticipant(peerId: String)
    suspend fun removePeer(peerId: String?)
    fun getMediaState(): Pair<AudioTrackWrapper, ProducerState>
    suspend fun onProducerUpdate(producer: MediaTrackBase?)
    suspend fun onProducerClosed(producer: MediaTrackBase?)
    suspend fun replaceProducer(oldProducerId: MediaTrackBase?, newProducer: MediaTrackBase?)
    suspend fun closeConsumer(consumerId: String, force: Boolean? = null)

    suspend fun endSession()
}
