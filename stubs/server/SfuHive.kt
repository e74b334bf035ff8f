// Part of the replacement meeting server (a stand-in for the meeting backend, which can't be had
// here): the SFU behind the socket service's media codes (id.SignalingProtocol.MediaRequestType),
// for the Hive engine. Each transport is a peer connection of the io.webrtc stand-in on the server
// side, so every answer and offer is SDP that stand-in makes from the client's own offer. It keeps
// per peer its publisher and subscriber transports, its producers and the consumers it gets.
// - CREATE_WEBRTC_TRANSPORT answers the client's offer. A subscriber transport then opens the data
//   channel "negotiation" (once the client's channel shows the link is up): the SFU sends its
//   offers there ({"type":"offer","payload":{"sdp": with CRLF written as the text \r\n}}) and takes
//   the client's answer there (whole or in {id,count,chunkIndex,chunk} pieces) or by RENEGOTIATE.
// - PRODUCE / CLOSE_PRODUCER answer the publisher's offer and record or drop the producer;
//   TOGGLE_PRODUCER pauses or resumes it. The other peers of the media room get
//   PEER_PRODUCER_CREATE / _TOGGLE / _CLOSE broadcasts.
// - CONSUME adds one sending transceiver per producer (of the producing peer, or the one asked for)
//   to the subscriber's connection, whose track id is the reply's track_id and stream id the
//   producing peer's id, then offers it; TOGGLE_CONSUMER / CLOSE_CONSUMER pause or drop consumers
//   (a closed one's section is offered away).
// - A peer with transports that joins the media room (SELF_JOIN_COMPLETE) then gets SELECTED_PEER with
//   the peers already in it (the client consumes the peers it shows); a peer that leaves it or whose
//   socket closes loses its transports, producers and the consumers of its producers. Both are seen
//   by watching the room's peers (the endpoint has no callback for them).
// Messages go through one WebRTC stand-in, so the data channel reaches only a client in this JVM.
package server

import app.media.ConsumerState
import app.media.CreateTransportRequest
import app.media.CreateTransportResponse
import app.media.MediaKind
import app.media.ProducerIdToConsumerMap
import app.media.ProducerState
import app.media.ProducerTrack
import app.media.RenegotiateRequest
import app.media.SessionDescription as WireDescription
import app.media.SessionTarget
import id.SignalingProtocol.MediaRequestType
import io.webrtc.DataChannel
import io.webrtc.IceCandidate
import io.webrtc.MediaStream
import io.webrtc.PeerConnection
import io.webrtc.RtpReceiver
import io.webrtc.RtpTransceiver
import io.webrtc.SessionDescription
import java.nio.ByteBuffer
import java.util.UUID
import java.util.concurrent.ScheduledFuture
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.int
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonObject
import media.edge.ConsumePeerRequest
import media.edge.ConsumePeerResponse
import media.edge.ConsumerCloseRequest
import media.edge.ConsumerToggleRequest
import media.edge.PeerProducerCloseBroadcastResponse
import media.edge.PeerProducerCreateBroadcastResponse
import media.edge.PeerProducerToggleBroadcastResponse
import media.edge.ProducerCloseRequest
import media.edge.ProducerClosingResponse
import media.edge.ProducerCreateRequest
import media.edge.ProducerCreateResponse
import media.edge.ProducerToggleRequest
import media.edge.SelectedPeersResponse
import okio.ByteString.Companion.toByteString
import socket.SocketMessage

class SfuHive(private val state: MeetingState, endpoint: SocketServiceEndpoint) {
    private val loop = SfuLoop("sfu-hive")
    private val peers = HashMap<PeerState, MediaPeer>()
    private val transports = HashMap<String, Transport>()

    private inner class MediaPeer(val peer: PeerState) {
        val socket = peer.socket
        var publisher: Transport? = null
        var subscriber: Transport? = null
        val producers = LinkedHashMap<String, Producer>()
        /** Seen in the media room (SELF_JOIN_COMPLETE); once out of it again, the peer has left. */
        var joined = false

        val left get() = peer.socket == null || peer.socket !== socket || (joined && !peer.mediaJoined)
    }

    private class Producer(
        val id: String,
        val owner: MediaPeer,
        val kind: MediaKind,
        var paused: Boolean,
        val screenShare: Boolean,
        val appData: String?,
        val mid: String,
        val transportId: String,
    ) {
        fun state() = ProducerState(
            producer_id = id, kind = kind, pause = paused, screen_share = screenShare, app_data = appData,
            producing_transport_id = transportId,
        )
    }

    private class Consumer(val id: String, val producer: Producer, val trackId: String, val transceiver: RtpTransceiver, var paused: Boolean)

    private inner class Transport(val id: String, val owner: MediaPeer, val consuming: Boolean) : PeerConnection.Observer {
        val pc = SfuMedia.factory.createPeerConnection(PeerConnection.RTCConfiguration(emptyList()), this)!!
        val consumers = LinkedHashMap<String, Consumer>()
        private var negotiation: DataChannel? = null
        /** An offer of ours waits for its answer; dirty: another is due after it. */
        private var offering = false
        private var dirty = false
        private var offerTimeout: ScheduledFuture<*>? = null
        private val chunks = HashMap<String, Array<String?>>()
        var closed = false
            private set

        fun answer(offer: String) = pc.answerOffer(offer)

        /** Offers the subscriber the current consumers, one offer at a time. */
        fun renegotiate() {
            if (closed) return
            val channel = negotiation
            if (channel == null || offering) {
                dirty = true
                return
            }
            dirty = false
            val sdp = pc.makeOffer()
            offering = true
            send(channel, buildJsonObject {
                put("type", "offer")
                putJsonObject("payload") { put("sdp", sdp.replace("\r\n", "\\r\\n")) }
            }.toString())
            offerTimeout = loop.schedule(ANSWER_TIMEOUT_MS) {
                if (!offering) return@schedule
                println("sfu: no answer from ${owner.peer.peerId} on transport $id")
                offering = false
                if (dirty) renegotiate()
            }
        }

        fun onAnswer(sdp: String) {
            if (!offering) return println("sfu: answer from ${owner.peer.peerId} without an offer")
            offerTimeout?.cancel(false)
            offering = false
            pc.setRemote(SessionDescription.Type.ANSWER, sdp)
            if (dirty) renegotiate()
        }

        /** Messages of the size the client takes whole, else cut into chunks as the client does. */
        private fun send(channel: DataChannel, json: String) {
            val packets = if (json.length <= MAX_MESSAGE) listOf(json) else {
                val pieces = json.chunked(CHUNK)
                val chunkId = UUID.randomUUID().toString()
                pieces.mapIndexed { i, piece ->
                    buildJsonObject { put("id", chunkId); put("count", pieces.size); put("chunkIndex", i); put("chunk", piece) }.toString()
                }
            }
            packets.forEach { channel.send(DataChannel.Buffer(ByteBuffer.wrap(it.toByteArray()), true)) }
        }

        private fun onMessage(text: String) {
            val message = Json.parseToJsonElement(text).jsonObject
            if ("chunkIndex" in message) {
                val chunkId = message["id"]!!.jsonPrimitive.content
                val pieces = chunks.getOrPut(chunkId) { arrayOfNulls(message["count"]!!.jsonPrimitive.int) }
                pieces[message["chunkIndex"]!!.jsonPrimitive.int] = message["chunk"]!!.jsonPrimitive.content
                if (pieces.any { it == null }) return
                chunks.remove(chunkId)
                return onMessage(pieces.joinToString(""))
            }
            val payload = message["payload"] as? JsonObject
            when ((message["type"] as? JsonPrimitive)?.content) {
                "answer" -> onAnswer(payload!!["sdp"]!!.jsonPrimitive.content)
                "error" -> {
                    println("sfu: ${owner.peer.peerId} could not take the offer: ${payload?.get("error")}")
                    offerTimeout?.cancel(false)
                    offering = false
                }
                else -> println("sfu: unexpected data-channel message from ${owner.peer.peerId}: ${message["type"]}")
            }
        }

        /** The client's channel has reached us, so the link is up: open ours and send what waits. */
        override fun onDataChannel(dataChannel: DataChannel) = loop.post {
            if (!consuming || negotiation != null || closed) return@post
            val channel = pc.createDataChannel("negotiation", DataChannel.Init())
            channel.registerObserver(object : DataChannel.Observer {
                override fun onStateChange() = Unit

                override fun onMessage(buffer: DataChannel.Buffer) {
                    val bytes = ByteArray(buffer.data.remaining()).also { buffer.data.get(it) }
                    loop.post { onMessage(String(bytes)) }
                }
            })
            negotiation = channel
            if (dirty) renegotiate()
        }

        fun close() {
            if (closed) return
            closed = true
            offerTimeout?.cancel(false)
            pc.dispose()
        }

        override fun onIceConnectionChange(newState: PeerConnection.IceConnectionState) = Unit
        override fun onIceGatheringChange(newState: PeerConnection.IceGatheringState) = Unit
        override fun onIceCandidate(candidate: IceCandidate) = Unit
        override fun onRenegotiationNeeded() = Unit
        override fun onAddTrack(receiver: RtpReceiver, mediaStreams: Array<MediaStream>) = Unit
    }

    /** The peer's media, new when it has none yet or has left since (then the old is dropped). */
    private fun media(peer: PeerState): MediaPeer {
        peers[peer]?.let { if (!it.left) return it else drop(it) }
        return MediaPeer(peer).also { peers[peer] = it }
    }

    /** The other peers in the peer's media room. */
    private fun others(peer: PeerState) = peer.room.peers().filter { it !== peer && it.mediaJoined }

    private fun push(to: List<PeerState>, type: MediaRequestType, payload: ByteArray) =
        to.forEach { it.send(SocketMessage(event = type.code, payload = payload.toByteString())) }

    private fun description(target: SessionTarget, sdp: String) = WireDescription(target = target, type = "answer", sdp = sdp)

    /** Ends consumers: their sections are offered away. */
    private fun closeConsumers(transport: Transport, ids: Collection<String>) {
        val closed = ids.mapNotNull { transport.consumers.remove(it) }
        closed.forEach { it.transceiver.stop() }
        if (closed.isNotEmpty()) transport.renegotiate()
    }

    private fun closeConsumersOf(producer: Producer) = peers.values.forEach { media ->
        val subscriber = media.subscriber ?: return@forEach
        closeConsumers(subscriber, subscriber.consumers.values.filter { it.producer === producer }.map { it.id })
    }

    private fun closeTransport(transport: Transport?) {
        transport ?: return
        transports.remove(transport.id)
        transport.close()
        if (!transport.consuming) {
            transport.owner.producers.values.filter { it.transportId == transport.id }.forEach {
                transport.owner.producers.remove(it.id)
                closeConsumersOf(it)
            }
        }
    }

    /** A peer that left: its transports, producers and the consumers of them go. */
    private fun drop(media: MediaPeer) {
        if (peers[media.peer] === media) peers.remove(media.peer)
        closeTransport(media.publisher)
        closeTransport(media.subscriber)
        media.producers.values.toList().forEach { closeConsumersOf(it) }
        media.producers.clear()
    }

    /** Joins and leaves of the media rooms, which the endpoint reports to no one. */
    private fun watch() {
        val present = state.rooms.filter { it.spec.useHive }.flatMap { it.peers() }.toSet()
        peers.values.toList().forEach { media ->
            val peer = media.peer
            if (media.left || peer !in present) {
                println("sfu: ${peer.peerId} left, dropping its media")
                drop(media)
            } else if (!media.joined && peer.mediaJoined) {
                media.joined = true
                // After the join-complete reply is out: the peers already in the room are those to show.
                loop.schedule(SELECT_DELAY_MS) {
                    val selected = others(peer).map { it.peerId }
                    if (peers[peer] === media && selected.isNotEmpty()) {
                        push(listOf(peer), MediaRequestType.SELECTED_PEER, SelectedPeersResponse(audio_peers = selected, compulsory_peers = selected).encode())
                    }
                }
            }
        }
    }

    private fun on(endpoint: SocketServiceEndpoint, type: MediaRequestType, handler: (PeerState, ByteArray) -> ByteArray?) =
        endpoint.on(type.code) { peer, payload -> loop.call { handler(peer, payload) } }

    init {
        on(endpoint, MediaRequestType.CREATE_WEBRTC_TRANSPORT) { peer, payload ->
            val request = CreateTransportRequest.ADAPTER.decode(payload)
            val media = media(peer)
            val offer = request.description ?: return@on CreateTransportResponse().encode()
            val transport = Transport(UUID.randomUUID().toString(), media, request.consuming)
            if (request.consuming) {
                closeTransport(media.subscriber)
                media.subscriber = transport
            } else {
                closeTransport(media.publisher)
                media.publisher = transport
            }
            transports[transport.id] = transport
            val target = if (request.consuming) SessionTarget.SUBSCRIBER else SessionTarget.PUBLISHER
            CreateTransportResponse(transport_id = transport.id, description = description(target, transport.answer(offer.sdp))).encode()
        }

        on(endpoint, MediaRequestType.PRODUCE) { peer, payload ->
            val request = ProducerCreateRequest.ADAPTER.decode(payload)
            val media = media(peer)
            val publisher = media.publisher
            val offer = request.description
            if (publisher == null || offer == null) return@on ProducerCreateResponse(status = false).encode()
            val answer = publisher.answer(offer.sdp)
            val producer = Producer(
                UUID.randomUUID().toString(), media, if (request.kind == "video") MediaKind.VIDEO else MediaKind.AUDIO,
                request.paused, request.screenShare, request.appData, request.msid, publisher.id,
            )
            media.producers[producer.id] = producer
            println("sfu: ${peer.peerId} produces ${request.kind} (${producer.id}${if (producer.screenShare) ", screen share" else ""})")
            push(others(peer), MediaRequestType.PEER_PRODUCER_CREATE_BROADCAST,
                PeerProducerCreateBroadcastResponse(participant_id = peer.peerId, producerState = producer.state()).encode())
            ProducerCreateResponse(status = true, producer_id = producer.id, description = description(SessionTarget.PUBLISHER, answer)).encode()
        }

        on(endpoint, MediaRequestType.TOGGLE_PRODUCER) { peer, payload ->
            val request = ProducerToggleRequest.ADAPTER.decode(payload)
            val producer = media(peer).producers[request.producer_id] ?: return@on null
            producer.paused = request.pause
            push(others(peer), MediaRequestType.PEER_PRODUCER_TOGGLE_BROADCAST,
                PeerProducerToggleBroadcastResponse(participant_id = peer.peerId, producer_state = producer.state()).encode())
            null
        }

        on(endpoint, MediaRequestType.CLOSE_PRODUCER) { peer, payload ->
            val request = ProducerCloseRequest.ADAPTER.decode(payload)
            val media = media(peer)
            val answer = request.description?.let { offer -> media.publisher?.answer(offer.sdp) }
            val producer = media.producers.remove(request.producer_id)
            if (producer != null) {
                closeConsumersOf(producer)
                push(others(peer), MediaRequestType.PEER_PRODUCER_CLOSE_BROADCAST,
                    PeerProducerCloseBroadcastResponse(participant_id = peer.peerId, producerState = producer.state()).encode())
            }
            ProducerClosingResponse(description = answer?.let { description(SessionTarget.PUBLISHER, it) }).encode()
        }

        on(endpoint, MediaRequestType.CONSUME) { peer, payload ->
            val request = ConsumePeerRequest.ADAPTER.decode(payload)
            val subscriber = media(peer).subscriber
            val producing = peer.room.find(request.producing_peer_id)?.let { peers[it] }
            if (subscriber == null || subscriber.closed) return@on ConsumePeerResponse(status = false).encode()
            // Each producer once per subscriber: those it already gets are left out.
            val producers = producing?.producers?.values.orEmpty()
                .filter { request.producerId == null || it.id == request.producerId }
                .filter { p -> producing !== subscriber.owner && subscriber.consumers.values.none { it.producer === p } }
            val map = producers.associate { producer ->
                val trackId = UUID.randomUUID().toString()
                val kind = if (producer.kind == MediaKind.VIDEO) "video" else "audio"
                val transceiver = subscriber.pc.addTransceiver(
                    SfuMedia.track(kind, trackId),
                    RtpTransceiver.RtpTransceiverInit(RtpTransceiver.RtpTransceiverDirection.SEND_ONLY, listOf(producer.owner.peer.peerId), emptyList()),
                )
                val consumer = Consumer(UUID.randomUUID().toString(), producer, trackId, transceiver, request.paused ?: false)
                subscriber.consumers[consumer.id] = consumer
                producer.id to ConsumerState(
                    consumer_id = consumer.id,
                    producerState = producer.state(),
                    producerTrack = ProducerTrack(track_id = trackId, producer_id = producer.id, stream_id = producer.owner.peer.peerId),
                )
            }
            if (map.isNotEmpty()) loop.post { subscriber.renegotiate() }
            ConsumePeerResponse(status = true, consumer_ids_map = ProducerIdToConsumerMap(map = map)).encode()
        }

        on(endpoint, MediaRequestType.TOGGLE_CONSUMER) { peer, payload ->
            val request = ConsumerToggleRequest.ADAPTER.decode(payload)
            media(peer).subscriber?.consumers?.get(request.consumer_id)?.paused = request.pause
            null
        }

        on(endpoint, MediaRequestType.CLOSE_CONSUMER) { peer, payload ->
            val request = ConsumerCloseRequest.ADAPTER.decode(payload)
            media(peer).subscriber?.let { closeConsumers(it, request.consumerIds) }
            null
        }

        on(endpoint, MediaRequestType.RENEGOTIATE_SESSION_DESCRIPTION) { peer, payload ->
            val request = RenegotiateRequest.ADAPTER.decode(payload)
            val transport = transports[request.transport_id]?.takeIf { it.owner.peer === peer }
            val description = request.description
            if (transport != null && description?.type == "answer") transport.onAnswer(description.sdp)
            null
        }

        loop.every(WATCH_MS) { watch() }
    }

    /** Closes the server's peer connections and ends the loop. */
    fun stop() {
        loop.call { peers.values.toList().forEach { drop(it) } }
        loop.stop()
    }

    private companion object {
        const val ANSWER_TIMEOUT_MS = 10_000L
        const val SELECT_DELAY_MS = 300L
        const val WATCH_MS = 100L
        /** The client takes messages up to this size whole, and cuts longer ones into pieces of CHUNK. */
        const val MAX_MESSAGE = 16_348
        const val CHUNK = 16_148
    }
}
