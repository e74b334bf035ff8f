// Part of the replacement meeting server (a stand-in for the meeting backend, which can't be had
// here): the SFU behind the room node, for the engine that builds its own SDP from the server's
// parameters (a mediasoup-style router). It keeps per peer its transports (ICE and DTLS parameters
// of its own, the client's DTLS parameters once connected), its producers, and the consumers its
// receiving transport gets.
// - getRouterRtpCapabilities: the router's codecs (opus, VP8 and H264 with RTX) and header
//   extensions; createWebRtcTransport {producing, consuming}: id, iceParameters, iceCandidates,
//   dtlsParameters, sctpParameters; connectWebRtcTransport {transportId, dtlsParameters}.
// - produce {transportId, kind, rtpParameters, appData} -> producer-connect {producerId}; every other
//   peer's receiving transport gets a consumer of it, pushed as new-consumer {consumerId, peerId,
//   producerId, kind, rtpParameters, appData, producerPaused}, one at a time per peer: the next goes
//   out once the client has acked the last. A new receiving transport gets consumers of the
//   producers already there.
// - closeProducer {producerId} -> producer-closed; its consumers' peers get consumer-closed {id}.
//   pauseProducer / resumeProducer {producerId} -> consumer-paused / consumer-resumed {id} to them.
// - A peer speaks when its audio producer is made unpaused or resumed (the SFU hears no levels): the
//   room's peers get active-speaker {peerId, volume}, volume 0 (dBov, the loudest).
// - A peer whose room-node socket closes loses its transports and producers (consumer-closed to the
//   peers that got them).
// rtpParameters and dtlsParameters are taken as JSON objects or as strings holding one.
package server

import com.corundumstudio.socketio.AckCallback
import com.corundumstudio.socketio.SocketIOClient
import java.util.UUID
import kotlin.random.Random
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonObjectBuilder
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.add
import kotlinx.serialization.json.addJsonObject
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray
import kotlinx.serialization.json.putJsonObject

/**
 * Runs every room-node method on its own SfuLoop thread through loop.call, so the maps of peers,
 * transports, producers and consumers are touched only from that thread; ack callbacks, delayed
 * pushes and the 100 ms watch get back onto it by post, schedule or every. No media is carried. A
 * transport is only its generated ICE, DTLS and SCTP parameters, and a consumer is only the RTP
 * parameters from consumerParameters, pushed over the peer's socket. A peer's state is made anew
 * once its room-node client changes.
 */
class SfuRoomNode(private val state: MeetingState, roomNode: RoomNodeServer) {
    private val loop = SfuLoop("sfu-room-node")
    private val peers = HashMap<PeerState, MediaPeer>()
    private var nextPort = FIRST_PORT

    private inner class MediaPeer(val peer: PeerState) {
        val client: SocketIOClient? = peer.roomNode
        val transports = LinkedHashMap<String, Transport>()
        /** The receiving transport that gets the consumers: the last one made. */
        var receiving: Transport? = null
        val producers = LinkedHashMap<String, Producer>()
        /** new-consumer pushes not sent yet, and the one waiting for its ack. */
        val queue = ArrayDeque<Consumer>()
        var pushing: Consumer? = null

        val left get() = peer.roomNode == null || peer.roomNode !== client
    }

    private class Transport(val id: String, val owner: MediaPeer, val producing: Boolean, val consuming: Boolean, val port: Int) {
        val usernameFragment = token(16)
        val password = token(32)
        /**
         * Random bytes shaped like a SHA-256 fingerprint, tied to no certificate, whereas a
         * mediasoup transport reports the fingerprint of the certificate its DTLS handshake uses.
         */
        val fingerprint = Random.nextBytes(32).joinToString(":") { "%02X".format(it) }
        /** The client's DTLS parameters, once it has connected the transport. */
        var remoteDtls: JsonObject? = null
        val consumers = LinkedHashMap<String, Consumer>()
        private var nextMid = 0

        fun mid() = (nextMid++).toString()
    }

    private class Producer(
        val id: String,
        val owner: MediaPeer,
        val transport: Transport,
        val kind: String,
        val rtpParameters: JsonObject,
        val appData: JsonObject,
        var paused: Boolean,
    )

    private class Consumer(val id: String, val transport: Transport, val producer: Producer, val rtpParameters: JsonObject) {
        var pushed = false
    }

    private fun media(peer: PeerState): MediaPeer {
        peers[peer]?.let { if (!it.left) return it else drop(it) }
        return MediaPeer(peer).also { peers[peer] = it }
    }

    private fun error(message: String) = envelope("websocket/error") { put("success", false); put("message", message) }

    private fun consume(transport: Transport, producer: Producer) {
        if (producer.owner === transport.owner || transport.consumers.values.any { it.producer === producer }) return
        val consumer = Consumer(UUID.randomUUID().toString(), transport, producer, consumerParameters(producer, transport.mid()))
        transport.consumers[consumer.id] = consumer
        transport.owner.queue.addLast(consumer)
        pushNext(transport.owner)
    }

    private fun pushNext(media: MediaPeer) {
        if (media.pushing != null || media.left) return
        val consumer = media.queue.removeFirstOrNull() ?: return
        val producer = consumer.producer
        media.pushing = consumer
        consumer.pushed = true
        val message = envelope("websocket/new-consumer") {
            put("consumerId", consumer.id)
            put("id", consumer.id)
            put("peerId", producer.owner.peer.peerId)
            put("producerId", producer.id)
            put("kind", producer.kind)
            put("type", "simple")
            put("rtpParameters", consumer.rtpParameters)
            put("appData", producer.appData)
            put("producerPaused", producer.paused)
        }
        media.client?.sendEvent(SERVER_MESSAGE, object : AckCallback<Any>(Any::class.java, ACK_TIMEOUT_S) {
            override fun onSuccess(result: Any?) = loop.post { acked(media, consumer) }

            override fun onTimeout() = loop.post {
                println("sfu: ${media.peer.peerId} did not ack new-consumer ${consumer.id}")
                acked(media, consumer)
            }
        }, message)
    }

    private fun acked(media: MediaPeer, consumer: Consumer) {
        if (media.pushing === consumer) media.pushing = null
        pushNext(media)
    }

    /** Tells the consumer's peer, unless it has not heard of the consumer yet. */
    private fun notifyConsumer(consumer: Consumer, event: String) {
        val media = consumer.transport.owner
        if (consumer.pushed && !media.left) media.peer.emit(SERVER_MESSAGE, envelope(event) { put("id", consumer.id) })
    }

    private fun consumersOf(producer: Producer) =
        peers.values.flatMap { it.transports.values }.flatMap { it.consumers.values }.filter { it.producer === producer }

    private fun closeProducer(producer: Producer) {
        producer.owner.producers.remove(producer.id)
        consumersOf(producer).forEach { consumer ->
            consumer.transport.consumers.remove(consumer.id)
            consumer.transport.owner.queue.remove(consumer)
            notifyConsumer(consumer, "websocket/consumer-closed")
        }
    }

    private fun speaks(producer: Producer) {
        if (producer.kind != "audio" || producer.paused) return
        val speaker = producer.owner.peer
        speaker.room.rnPeers().forEach { it.push("websocket/active-speaker") { put("peerId", speaker.peerId); put("volume", 0) } }
    }

    /** A peer that left: its producers (and the consumers of them) and transports go. */
    private fun drop(media: MediaPeer) {
        if (peers[media.peer] === media) peers.remove(media.peer)
        media.producers.values.toList().forEach { closeProducer(it) }
        media.transports.clear()
        media.queue.clear()
        media.receiving = null
    }

    private fun watch() {
        peers.values.toList().filter { it.left }.forEach {
            println("sfu: ${it.peer.peerId} left the room node, dropping its media")
            drop(it)
        }
    }

    /** The other peers' media in the peer's room. */
    private fun others(media: MediaPeer) = peers.values.filter { it !== media && it.peer.room === media.peer.room && !it.left }

    private fun on(roomNode: RoomNodeServer, method: String, handler: (PeerState, JsonObject) -> String) =
        roomNode.on(method) { peer, payload -> loop.call { handler(peer, payload) } }

    init {
        on(roomNode, "getRouterRtpCapabilities") { _, _ ->
            envelope("websocket/router-capability") { put("rtpCapabilities", ROUTER_CAPABILITIES) }
        }

        on(roomNode, "createWebRtcTransport") { peer, payload ->
            val media = media(peer)
            val consuming = payload.boolean("consuming") ?: !(payload.boolean("producing") ?: false)
            // The port only counts up from FIRST_PORT and nothing here listens on it, whereas a
            // mediasoup ICE candidate names a port the worker has bound.
            val transport = Transport(UUID.randomUUID().toString(), media, payload.boolean("producing") ?: !consuming, consuming, nextPort++)
            media.transports[transport.id] = transport
            if (consuming) {
                media.receiving = transport
                // Once the reply is out: consumers of what the others already produce.
                loop.schedule(PUSH_DELAY_MS) {
                    if (media.receiving === transport) others(media).flatMap { it.producers.values }.forEach { consume(transport, it) }
                }
            }
            envelope("websocket/create-transport") {
                put("id", transport.id)
                putJsonObject("iceParameters") {
                    put("usernameFragment", transport.usernameFragment)
                    put("password", transport.password)
                    put("iceLite", true)
                }
                putJsonArray("iceCandidates") {
                    addJsonObject {
                        put("foundation", "udpcandidate")
                        put("priority", 1076302079L)
                        put("ip", "127.0.0.1")
                        put("protocol", "udp")
                        put("port", transport.port)
                        put("type", "host")
                    }
                }
                putJsonObject("dtlsParameters") {
                    put("role", "auto")
                    putJsonArray("fingerprints") {
                        addJsonObject { put("algorithm", "sha-256"); put("value", transport.fingerprint) }
                    }
                }
                putJsonObject("sctpParameters") {
                    put("port", 5000)
                    put("OS", 1024)
                    put("MIS", 1024)
                    put("maxMessageSize", 262144)
                }
            }
        }

        on(roomNode, "connectWebRtcTransport") { peer, payload ->
            val transport = media(peer).transports[payload.string("transportId")]
                ?: return@on error("Unknown transport ${payload.string("transportId")}")
            // Only stores the client's DTLS parameters and no DTLS handshake follows, unlike
            // mediasoup's connect, which starts DTLS with them.
            transport.remoteDtls = payload["dtlsParameters"].asObject() ?: return@on error("No dtlsParameters")
            envelope("websocket/connect-transport") { put("transportId", transport.id) }
        }

        on(roomNode, "produce") { peer, payload ->
            val media = media(peer)
            val transport = media.transports[payload.string("transportId")]?.takeIf { it.producing }
                ?: return@on error("Unknown producing transport ${payload.string("transportId")}")
            val kind = payload.string("kind")?.takeIf { it == "audio" || it == "video" } ?: return@on error("Unknown kind")
            val rtpParameters = payload["rtpParameters"].asObject() ?: return@on error("No rtpParameters")
            val producer = Producer(
                UUID.randomUUID().toString(), media, transport, kind, rtpParameters,
                payload["appData"].asObject() ?: JsonObject(emptyMap()), payload.boolean("paused") ?: false,
            )
            media.producers[producer.id] = producer
            println("sfu: ${peer.peerId} produces $kind (${producer.id}) on the room node")
            others(media).forEach { other -> other.receiving?.let { consume(it, producer) } }
            speaks(producer)
            envelope("websocket/producer-connect") { put("producerId", producer.id) }
        }

        on(roomNode, "closeProducer") { peer, payload ->
            val producer = media(peer).producers[payload.string("producerId")]
                ?: return@on error("Unknown producer ${payload.string("producerId")}")
            closeProducer(producer)
            envelope("websocket/producer-closed") { put("producerId", producer.id) }
        }

        for ((method, pause) in listOf("pauseProducer" to true, "resumeProducer" to false)) {
            on(roomNode, method) { peer, payload ->
                val producer = media(peer).producers[payload.string("producerId")]
                    ?: return@on error("Unknown producer ${payload.string("producerId")}")
                if (producer.paused != pause) {
                    producer.paused = pause
                    consumersOf(producer).forEach { notifyConsumer(it, if (pause) "websocket/consumer-paused" else "websocket/consumer-resumed") }
                    speaks(producer)
                }
                envelope(if (pause) "websocket/producer-paused" else "websocket/producer-resumed") { put("producerId", producer.id) }
            }
        }

        loop.every(WATCH_MS) { watch() }
    }

    fun stop() = loop.stop()

    private companion object {
        const val FIRST_PORT = 40000
        const val ACK_TIMEOUT_S = 10
        const val PUSH_DELAY_MS = 200L
        const val WATCH_MS = 100L
        val RTX_LIKE = listOf("rtx", "red", "ulpfec", "flexfec-03")

        fun token(length: Int) = (1..length).map { (('a'..'z') + ('0'..'9')).random() }.joinToString("")

        fun JsonObject.string(name: String) = (this[name] as? JsonPrimitive)?.content

        fun JsonObject.boolean(name: String) = (this[name] as? JsonPrimitive)?.content?.toBooleanStrictOrNull()

        /** An object, or a string that holds one. */
        fun JsonElement?.asObject(): JsonObject? = when (this) {
            is JsonObject -> this
            is JsonPrimitive -> if (isString) runCatching { Json.parseToJsonElement(content) as? JsonObject }.getOrNull() else null
            else -> null
        }

        fun JsonObjectBuilder.feedback(vararg entries: String) = putJsonArray("rtcpFeedback") {
            entries.forEach { entry -> addJsonObject { put("type", entry.substringBefore(' ')); put("parameter", entry.substringAfter(' ', "")) } }
        }

        val VIDEO_FEEDBACK = arrayOf("nack", "nack pli", "ccm fir", "goog-remb", "transport-cc")

        val ROUTER_CODECS: List<JsonObject> = listOf(
            buildJsonObject {
                put("kind", "audio"); put("mimeType", "audio/opus"); put("preferredPayloadType", 100)
                put("clockRate", 48000); put("channels", 2)
                putJsonObject("parameters") { put("minptime", 10); put("useinbandfec", 1) }
                feedback("transport-cc")
            },
            buildJsonObject {
                put("kind", "video"); put("mimeType", "video/VP8"); put("preferredPayloadType", 101); put("clockRate", 90000)
                putJsonObject("parameters") {}
                feedback(*VIDEO_FEEDBACK)
            },
            buildJsonObject {
                put("kind", "video"); put("mimeType", "video/rtx"); put("preferredPayloadType", 102); put("clockRate", 90000)
                putJsonObject("parameters") { put("apt", 101) }
                feedback()
            },
            buildJsonObject {
                put("kind", "video"); put("mimeType", "video/H264"); put("preferredPayloadType", 103); put("clockRate", 90000)
                putJsonObject("parameters") {
                    put("level-asymmetry-allowed", 1); put("packetization-mode", 1); put("profile-level-id", "42e01f")
                }
                feedback(*VIDEO_FEEDBACK)
            },
            buildJsonObject {
                put("kind", "video"); put("mimeType", "video/rtx"); put("preferredPayloadType", 104); put("clockRate", 90000)
                putJsonObject("parameters") { put("apt", 103) }
                feedback()
            },
        )

        /** kind, uri, id */
        val ROUTER_EXTENSIONS = listOf(
            Triple("audio", "urn:ietf:params:rtp-hdrext:sdes:mid", 1),
            Triple("video", "urn:ietf:params:rtp-hdrext:sdes:mid", 1),
            Triple("video", "http://www.webrtc.org/experiments/rtp-hdrext/abs-send-time", 4),
            Triple("video", "http://www.ietf.org/id/draft-holmer-rmcat-transport-wide-cc-extensions-01", 5),
            Triple("audio", "urn:ietf:params:rtp-hdrext:ssrc-audio-level", 10),
        )

        val ROUTER_CAPABILITIES = buildJsonObject {
            put("codecs", JsonArray(ROUTER_CODECS))
            putJsonArray("headerExtensions") {
                ROUTER_EXTENSIONS.forEach { (kind, uri, id) ->
                    addJsonObject {
                        put("kind", kind); put("uri", uri); put("preferredId", id); put("preferredEncrypt", false); put("direction", "sendrecv")
                    }
                }
            }
        }

        fun mime(codec: JsonObject) = codec.string("mimeType")?.lowercase()

        /**
         * What a consumer of the producer receives: the producer's codec (by mime type, else the
         * router's first of the kind) under the router's payload type, with its RTX for video, the
         * router's header extensions of the kind, SSRCs of its own and the producer's CNAME.
         */
        fun consumerParameters(producer: Producer, mid: String): JsonObject {
            val produced = (producer.rtpParameters["codecs"] as? JsonArray).orEmpty().mapNotNull { it as? JsonObject }
                .firstOrNull { c -> mime(c)?.substringAfter('/') !in RTX_LIKE }
            val kindCodecs = ROUTER_CODECS.filter { it.string("kind") == producer.kind }
            // No device capabilities are checked. Mediasoup rejects a consumer whose device cannot
            // receive the producer's codec, but here a producer codec the router lacks falls back
            // to the router's first non-RTX codec of that kind.
            val codec = kindCodecs.firstOrNull { produced != null && mime(it) == mime(produced) }
                ?: kindCodecs.first { mime(it)?.substringAfter('/') !in RTX_LIKE }
            val payloadType = codec["preferredPayloadType"]!!.jsonPrimitive.content.toInt()
            val rtx = kindCodecs.firstOrNull { mime(it)?.endsWith("/rtx") == true && it["parameters"]!!.jsonObject.string("apt") == "$payloadType" }
            val cname = (producer.rtpParameters["rtcp"] as? JsonObject)?.string("cname") ?: token(16)
            fun ssrc() = Random.nextLong(1, 0xFFFFFFFFL)
            fun parameters(of: JsonObject) = buildJsonObject {
                put("mimeType", of.string("mimeType")); put("payloadType", of["preferredPayloadType"]!!)
                put("clockRate", of["clockRate"]!!); of["channels"]?.let { put("channels", it) }
                put("parameters", if (of === codec) produced?.get("parameters") as? JsonObject ?: of["parameters"]!! else of["parameters"]!!)
                put("rtcpFeedback", of["rtcpFeedback"]!!)
            }
            return buildJsonObject {
                put("mid", mid)
                put("codecs", JsonArray(listOfNotNull(codec, rtx).map { parameters(it) }))
                putJsonArray("headerExtensions") {
                    ROUTER_EXTENSIONS.filter { it.first == producer.kind }.forEach { (_, uri, id) ->
                        addJsonObject { put("uri", uri); put("id", id); put("encrypt", false); putJsonObject("parameters") {} }
                    }
                }
                putJsonArray("encodings") {
                    addJsonObject {
                        put("ssrc", ssrc())
                        if (rtx != null) putJsonObject("rtx") { put("ssrc", ssrc()) }
                    }
                }
                putJsonObject("rtcp") { put("cname", cname); put("reducedSize", true); put("mux", true) }
            }
        }
    }
}
