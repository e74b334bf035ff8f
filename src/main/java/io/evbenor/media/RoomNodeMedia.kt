/*
 * Runs room-node media on one single-threaded coroutine scope. When the room is joined, it loads
 * the Device, opens a receive Transport and a send Transport from the room node's transport
 * replies, and publishes self's enabled camera and mic again; when the room is left, it closes
 * them. Own media goes through produce and closeProducer, which share the producing lock and the
 * producers map keyed by kind. Pushed consumers go through syncMedia and closeConsumer, which keep
 * the consumers map and report the producing peer's media to the participant controller. The setup
 * lock makes consumer pushes and screen-share starts wait until join has finished.
 */
package io.evbenor.media

import app.evbenor.presign.BaseHttpClient
import app.room2.AppLogSink
import app.room2.PeerSession
import app.support.LocalRtpCodecParameters
import app.support.LocalRtpParameters
import app.support.MediaType
import app.support.NamedSetting
import app.support.RtcpFeedbackEntry
import controllers.ControllerContainer
import controllers.MediaSoupController
import dyte.observability.DyteLogger
import dyte.socket.inbound.ConsumerClosedModel
import dyte.socket.inbound.ConsumerModel
import dyte.socket.inbound.PeerMuteModel
import events.PeerVideoDisabledModel
import events.PeerVideoEnabledModel
import io.evbenor.core.media.DyteHive
import io.evbenor.core.media.ReleaseLambda
import io.evbenor.core.network.models.IceServerData
import io.evbenor.webrtc.MediaStreamTrack
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.newSingleThreadContext
import kotlinx.coroutines.withContext
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.longOrNull
import kotlinx.serialization.json.put
import base.RoomListener
import socket.outbound.PeerInfo
import socket.outbound.TransportDirection as TransportReply
import webrtc.AudioTrackWrapper
import webrtc.IceServer
import webrtc.MediaStream2
import webrtc.ProducerState
import webrtc.RtpEncoding

/**
 * The media engine of room-node rooms: a Device loaded with the router's capabilities, one send
 * and one receive Transport made from the room node's transport replies, the own camera and mic
 * produced over the send transport, the screen share produced as video with appData screenShare,
 * and the consumers the room node pushes (new-consumer, acked once consumed; consumer-closed).
 * Muting closes the producer, unmuting produces again. The
 * requests go out through the container's MediaSoupController.
 */
internal class RoomNodeMedia(private var controllerContainer: ControllerContainer) : PeerSession {
    private val logger = AppLogSink()
    /**
     * One Device for the object's lifetime; join loads it only while it is not loaded, so a rejoin
     * reuses the capabilities already loaded.
     */
    private val device = Device(logger)
    /**
     * A single thread: the room listeners, consumer pushes and the mute, unmute, share and cleanup
     * calls launch on or switch to it, so the plain maps and track fields below are touched from
     * that one thread.
     */
    private val scope = CoroutineScope(newSingleThreadContext("RoomNodeMedia"))
    /**
     * Set by join, and set to null by join before it rebuilds them and by leaveCall. While
     * sendTransport is null, produce returns false; while recvTransport is null, a consumer push
     * fails and is logged.
     */
    private var sendTransport: Transport? = null
    private var recvTransport: Transport? = null
    /**
     * Kept across mutes: unmute creates a track only when none is held and otherwise just enables
     * it again, and mute only disables it.
     */
    private var audioTrack: AudioTrackWrapper? = null
    private var videoTrack: ProducerState? = null
    /** Keyed by kind ("audio" / "video" / "screenShare"). */
    private val producers = mutableMapOf<String, Producer>()
    /** Keyed by consumer id. */
    private val consumers = mutableMapOf<String, Consumer>()
    /** Held while the transports are set up, so a screen share asked for meanwhile waits for them. */
    private val setup = Mutex()
    /** Held while a producer is made or closed, so a close waits for the produce in flight. */
    private val producing = Mutex()

    /**
     * Read anew on each use, so after setListener swaps the container, requests go through the new
     * one.
     */
    private val signaling get() = controllerContainer.mediaSoupController as MediaSoupController
    private val self get() = controllerContainer.selfController
    private val deviceUtils get() = controllerContainer.platformUtilsProvider.mediaUtils

    init {
        // The transports stand once the room is joined, and go when it is left.
        controllerContainer.roomEventEmitter.addListener(object : RoomListener {
            override fun onRoomJoined() {
                // Launched on scope rather than run inline, so join takes the setup lock on the
                // media thread.
                scope.launch { join() }
            }

            override fun onRoomLeft() {
                scope.launch { leaveCall() }
            }
        })
    }

    /** Loads the device, makes both transports (after a reconnect, in place of the old peer's) and publishes the media self has on. */
    private suspend fun join() = setup.withLock {
        try {
            // Consumers and both old transports are closed first, so a repeated join leaves
            // nothing from the previous session; cleanupConsumers switches to scope's context,
            // which join already runs in.
            cleanupConsumers()
            listOfNotNull(sendTransport, recvTransport).forEach { it.close() }
            sendTransport = null
            recvTransport = null
            // addParticipant decodes the router capabilities from the reply's rtpCapabilities and
            // throws if they are missing.
            if (!device.isLoaded()) addParticipant(signaling.getRouterRtpCapabilities())
            val servers = controllerContainer.apiClient.fetchIceServers().iceServers
            // createWebRtcTransport(false) feeds the receive transport built by connectTransport,
            // and (true) the send transport built by createTransport, both with the same ICE
            // server list; open throws when a reply lacks iceParameters, iceCandidates or
            // dtlsParameters.
            connectTransport(signaling.createWebRtcTransport(false), servers)
            createTransport(signaling.createWebRtcTransport(true), servers)
            // Last, because produce needs sendTransport: it produces again whichever of camera and
            // mic self has enabled.
            refreshTracks()
        } catch (e: Exception) {
            DyteLogger.error("RoomNodeMedia: media setup failed", e)
        }
    }

    override fun setListener(listener: ControllerContainer) {
        controllerContainer = listener
    }

    override suspend fun addParticipant(model: PeerInfo) {
        device.load(json.decodeFromJsonElement(app.support.RtpCapabilities.serializer(), requireNotNull(model.rtpCapabilities)))
    }

    /** A transport made by [create] from the room node's reply and the ICE servers. */
    private suspend fun open(
        reply: TransportReply, servers: List<IceServerData>,
        create: suspend (String, IceParameters, List<IceCandidate>, DtlsParameters, SctpParameters?, List<IceServer>) -> Transport,
    ): Transport = create(
        reply.id, json.decodeFromJsonElement(IceParameters.serializer(), reply.iceParameters!!),
        json.decodeFromJsonElement(ListSerializer(IceCandidate.serializer()), reply.iceCandidates!!),
        json.decodeFromJsonElement(DtlsParameters.serializer(), reply.dtlsParameters!!), null,
        servers.map { IceServer(listOf(it.url), it.username ?: "", it.credential ?: "") },
    )

    /** The send transport, from the room node's reply. */
    override suspend fun createTransport(direction: TransportReply, iceParameters: List<IceServerData>) {
        val transport = open(direction, iceParameters, device::createSendTransport)
        // onConnect sends the local DTLS parameters as dtlsJson text. onProduce sends the kind's
        // name, rtpJson text and appData with every value turned to a string, for example
        // screenShare false goes out as "false". Its returned string becomes the producer id.
        transport.listener = object : Transport.Listener {
            override suspend fun onConnect(transport: Transport, dtlsParameters: DtlsParameters) =
                signaling.removeParticipant(transport.id, dtlsJson(dtlsParameters))

            override suspend fun onProduce(transport: Transport, kind: MediaType, rtpParameters: LocalRtpParameters, appData: Map<String, Any>): String =
                signaling.refreshParticipantToken(
                    transport.id, MediaType.toName(kind), rtpJson(rtpParameters).toString(),
                    JsonObject(appData.mapValues { JsonPrimitive(it.value.toString()) }).toString(), false
                )
        }
        sendTransport = transport
    }

    /** The receive transport, from the room node's reply. */
    override suspend fun connectTransport(direction: TransportReply, iceParameters: List<IceServerData>) {
        val transport = open(direction, iceParameters, device::createRecvTransport)
        // The receive transport answers only connect; onProduce keeps the Listener's throwing
        // default.
        transport.listener = object : Transport.Listener {
            override suspend fun onConnect(transport: Transport, dtlsParameters: DtlsParameters) =
                signaling.updateParticipant(transport.id, dtlsJson(dtlsParameters))
        }
        recvTransport = transport
    }

    /** Produces [track] of [kind] unless a producer of that kind is open; false when it cannot. */
    private suspend fun produce(kind: String, track: MediaStreamTrack?, stream: MediaStream2?): Boolean = producing.withLock {
        val transport = sendTransport ?: return false
        if (track == null || stream == null) return false
        // An open producer of the same kind counts as success, so repeated unmutes or a join's
        // refreshTracks never produce twice.
        if (producers[kind]?.isClosed == false) return true
        // stopTracks = false keeps the track alive after the producer closes, because unmute
        // reuses it. appData screenShare is true only for the screenShare kind, the same key
        // peerMedia reads on consumers.
        val producer = transport.produce(
            ProducerConfig(
                track, stream, emptyList(), ProducerExtraOptions(stopTracks = false), enabled = true, muted = false,
                stopped = false, appData = mapOf("screenShare" to (kind == SCREEN_SHARE)), source = kind
            )
        )
        // An empty id from onProduce counts as failure: the local producer is closed and nothing
        // is stored.
        if (producer.id.isEmpty()) {
            producer.close()
            return false
        }
        producers[kind] = producer
        return true
    }

    /** Closes the producer of [kind], here and on the room node. */
    private suspend fun closeProducer(kind: String) = producing.withLock {
        // Removing first makes a second close of the same kind return at once; signaling.setRoomId
        // receives the closed producer's id.
        val producer = producers.remove(kind) ?: return
        producer.close()
        signaling.setRoomId(producer.id)
    }

    override suspend fun unmuteSelfVideo(): Boolean = withContext(scope.coroutineContext) {
        if (videoTrack == null) videoTrack = deviceUtils.getVideoTrack()
        videoTrack?.setEnabled(true)
        // Set first: the controller sends the video produce only while self video is on.
        self.selfParticipant.videoEnabled = true
        self.selfParticipant.pinnedTrack = videoTrack
        // Before the room is joined, only the track and flags are set, and join's refreshTracks
        // produces later. A failed produce is only logged, and the call still returns true.
        if (self.isRoomJoined && !produce("video", videoTrack, deviceUtils.getVideoStream())) {
            DyteLogger.debug("RoomNodeMedia: cam not produced")
        }
        selfVideoUpdate()
        true
    }

    override suspend fun muteSelfVideo(): Boolean = withContext(scope.coroutineContext) {
        // The producer closes before the track is disabled; the track itself is kept for the next
        // unmute.
        closeProducer("video")
        videoTrack?.setEnabled(false)
        self.selfParticipant.videoEnabled = false
        selfVideoUpdate()
        true
    }

    override suspend fun unmuteSelfAudio(): Boolean = withContext(scope.coroutineContext) {
        if (audioTrack == null) audioTrack = deviceUtils.createAudioTrack()
        audioTrack?.setEnabled(true)
        if (self.isRoomJoined && !produce("audio", audioTrack, deviceUtils.getAudioStream())) {
            DyteLogger.debug("RoomNodeMedia: mic not produced")
        }
        // Unlike video, audioEnabled is set only after the produce attempt; refreshTracks reads
        // this flag on the next join.
        self.selfParticipant.audioEnabled = true
        selfAudioUpdate()
        true
    }

    override suspend fun muteSelfAudio(): Boolean = withContext(scope.coroutineContext) {
        pauseMic()
        self.selfParticipant.audioEnabled = false
        selfAudioUpdate()
        true
    }

    /**
     * Leaves audioEnabled untouched, so only the producer and the track go off.
     */
    override suspend fun pauseMic() {
        closeProducer("audio")
        audioTrack?.setEnabled(false)
    }

    private fun selfVideoUpdate() {
        val enabled = self.selfParticipant.videoEnabled
        // Self's listeners hear onLiveChanged with the video flag before the participant
        // controller is told; selfAudioUpdate follows the same pattern with onRecordingChanged.
        self.emitEvent { it.onLiveChanged(enabled) }
        controllerContainer.participantController.onSelfVideoUpdate(self.selfParticipant)
    }

    private fun selfAudioUpdate() {
        val enabled = self.selfParticipant.audioEnabled
        self.emitEvent { it.onRecordingChanged(enabled) }
        controllerContainer.participantController.onSelfAudioUpdate(self.selfParticipant)
    }

    /** new-consumer: consumes it, marks the producing peer's media on, then acks. */
    override fun syncMedia(consumer: ConsumerModel, onComplete: () -> Unit) {
        scope.launch {
            // A push may come while the transports are still being made.
            setup.withLock {}
            try {
                val transport = requireNotNull(recvTransport) { "no receive transport" }
                val created = transport.consume(
                    ConsumerInfo(
                        consumer.consumerId, consumer.producerId, MediaType.fromName(consumer.kind),
                        rtpParameters(requireNotNull(consumer.rtpParameters).jsonObject), appData(consumer.appData), null, consumer.peerId
                    )
                )
                // Stored under the created consumer's id. Media counts as on unless the push says
                // the producer is paused.
                consumers[created.id] = created
                peerMedia(created, !consumer.producerPaused)
            } catch (e: Exception) {
                DyteLogger.error("RoomNodeMedia: consume ${consumer.consumerId} failed", e)
            }
            // Called after success and failure alike, so the push is acked either way.
            onComplete()
        }
    }

    /** consumer-closed: closes it and marks the producing peer's media off. */
    override fun setStatusListener(listener: ConsumerClosedModel) {
        scope.launch { closeConsumer(listener.id) }
    }

    private suspend fun closeConsumer(id: String) {
        // Removing first makes a repeated consumer-closed for the same id do nothing.
        val consumer = consumers.remove(id) ?: return
        consumer.close()
        peerMedia(consumer, false)
    }

    /**
     * Chooses by content. An appData screenShare of "true" (Boolean or string) means a screen
     * track; otherwise a ProducerState track is camera video and anything else is audio. A
     * consumer with no peer id, or whose peer is not among joinedParticipants, changes nothing.
     */
    private fun peerMedia(consumer: Consumer, enabled: Boolean) {
        val peerId = consumer.peerID ?: return
        val participants = controllerContainer.participantController
        val peer = participants.joinedParticipants.find { it.id == peerId } ?: return
        if (consumer.appData["screenShare"]?.toString() == "true") {
            // A screen-share consumer whose track is not a ProducerState is ignored.
            if (consumer.track !is ProducerState) return
            peer.screenTrack = if (enabled) consumer.track as ProducerState else null
            if (enabled) participants.onScreenShareStarted(peer) else participants.onScreenShareEnded(peer)
        } else if (consumer.track is ProducerState) {
            peer.pinnedTrack = if (enabled) consumer.track as ProducerState else null
            if (enabled) participants.onPeerVideoEnabled(PeerVideoEnabledModel(peerId))
            else participants.onPeerVideoDisabled(PeerVideoDisabledModel(peerId))
        } else {
            if (enabled) participants.onPeerAudioUnmuted(PeerMuteModel(peerId))
            else participants.onPeerAudioMuted(PeerMuteModel(peerId))
        }
    }

    override suspend fun onPeerDisconnected(peerId: String) = withContext(scope.coroutineContext) {
        // Ids are collected first because closeConsumer removes entries from the map it would
        // otherwise be iterating.
        consumers.values.filter { it.peerID == peerId }.map { it.id }.forEach { closeConsumer(it) }
    }

    /**
     * Returns the held tracks, or fresh ones from the media utils when none is held; fresh ones
     * are not stored.
     */
    override fun getPeers(): Pair<Any, ProducerState> =
        Pair(audioTrack ?: deviceUtils.createAudioTrack()!!, videoTrack ?: deviceUtils.getVideoTrack()!!)

    override fun handleResumeConsumer(id: String) {
        // Only toggles the local track; an unknown id is ignored.
        consumers[id]?.track?.setEnabled(true)
    }

    override fun handlePauseConsumer(id: String) {
        consumers[id]?.track?.setEnabled(false)
    }

    override fun switchCamera(facingMode: String?) = deviceUtils.switchCamera(facingMode)

    /** Without a capture grant yet, the media utils ask for it and start the share again once granted. */
    override suspend fun startShareScreen() = withContext(scope.coroutineContext) {
        setup.withLock {}
        // An open screen-share producer means sharing is already on, so the call does nothing.
        if (producers[SCREEN_SHARE]?.isClosed == false) return@withContext
        val (track, stream) = deviceUtils.getScreenShareStream(self) ?: return@withContext self.emitEvent {}
        self.selfParticipant.screenTrack = track
        // When the room is not joined or produce fails, the screen track is cleared and the
        // capture service stopped, so nothing stays half-started.
        if (self.isRoomJoined && produce(SCREEN_SHARE, track, stream)) {
            controllerContainer.participantController.onScreenShareStarted(self.selfParticipant)
            self.emitEvent(ReleaseLambda)
        } else {
            self.selfParticipant.screenTrack = null
            deviceUtils.stopService()
        }
    }

    override suspend fun stopShareScreen(reason: String?): Boolean = withContext(scope.coroutineContext) {
        // Returns false when self has no screenShareTrack; otherwise it clears the track, closes
        // the producer, stops the capture service and notifies before returning true.
        if (self.selfParticipant.screenShareTrack == null) return@withContext false
        self.selfParticipant.screenTrack = null
        closeProducer(SCREEN_SHARE)
        deviceUtils.stopService()
        controllerContainer.participantController.onScreenShareEnded(self.selfParticipant)
        self.emitEvent(DyteHive.ReleaseAction::release)
        true
    }

    override suspend fun cleanupProducers(reason: String?) = withContext(scope.coroutineContext) {
        // Keys are copied because closeProducer removes entries from the map.
        producers.keys.toList().forEach { closeProducer(it) }
    }

    override suspend fun cleanupConsumers() = withContext(scope.coroutineContext) {
        consumers.keys.toList().forEach { closeConsumer(it) }
    }

    override suspend fun refreshTracks() {
        // Only unmutes what the flags say; a disabled flag is left as it is, not muted.
        if (self.selfParticipant.videoEnabled) unmuteSelfVideo()
        if (self.selfParticipant.audioEnabled) unmuteSelfAudio()
    }

    override suspend fun leaveCall() {
        // Share, producers and consumers go before the transports; each step switches to scope's
        // context itself. Afterwards both transports are null, so later produce calls return
        // false.
        stopShareScreen(null)
        cleanupProducers()
        cleanupConsumers()
        withContext(scope.coroutineContext) {
            sendTransport?.close()
            recvTransport?.close()
            sendTransport = null
            recvTransport = null
        }
    }

    private companion object {
        /**
         * The HTTP client's JSON configuration, also used to decode the room node's replies.
         */
        val json = BaseHttpClient.defaultConfig
        const val SCREEN_SHARE = "screenShare"

        fun dtlsJson(dtls: DtlsParameters) = buildJsonObject {
            // The role goes by name, and each fingerprint becomes an algorithm/value object.
            put("role", DtlsRole.toName(dtls.role))
            put("fingerprints", JsonArray(dtls.fingerprints.map { buildJsonObject { put("algorithm", it.algorithm); put("value", it.value) } }))
        }.toString()

        /** RTP parameters as the room node takes them. */
        fun rtpJson(p: LocalRtpParameters) = buildJsonObject {
            p.mid?.let { put("mid", it) }
            put("codecs", JsonArray(p.codecs.map { c ->
                buildJsonObject {
                    put("mimeType", c.mimeType)
                    // Falls back to preferredPayloadType when no payloadType is negotiated.
                    put("payloadType", c.payloadType ?: c.preferredPayloadType)
                    put("clockRate", c.clockRate)
                    // channels is written only for audio codecs: "audio/opus" gets it, "video/VP8"
                    // does not.
                    if (c.kind == MediaType.RTCRtpMediaTypeAudio || c.mimeType.startsWith("audio")) put("channels", c.numChannels)
                    // Null parameter values become empty strings.
                    put("parameters", JsonObject(c.parameters.mapValues { it.value ?: JsonPrimitive("") }))
                    put("rtcpFeedback", JsonArray(c.rtcpFeedback.map { f -> buildJsonObject { put("type", f.type); put("parameter", f.parameter ?: "") } }))
                }
            }))
            put("headerExtensions", JsonArray(p.headerExtension.map { e -> buildJsonObject { put("uri", e.uri); put("id", e.id); put("encrypt", e.encrypt) } }))
            // Null encodings become an empty array; ssrc, rid and scaleResolutionDownBy appear
            // only when set.
            put("encodings", JsonArray(p.encodings.orEmpty().map { e ->
                buildJsonObject {
                    e.ssrc?.let { put("ssrc", it) }
                    e.rid?.let { put("rid", it) }
                    put("active", e.active)
                    e.scaleResolutionDownBy?.let { put("scaleResolutionDownBy", it) }
                }
            }))
            // reducedSize is always true, and a missing cname is sent as an empty string.
            put("rtcp", buildJsonObject { put("cname", p.rtcp?.cname ?: ""); put("reducedSize", true) })
        }

        /** A consumer's RTP parameters from the room node's new-consumer push. */
        fun rtpParameters(o: JsonObject) = LocalRtpParameters(
            mid = o["mid"]?.jsonPrimitive?.contentOrNull,
            codecs = json.decodeFromJsonElement(ListSerializer(LocalRtpCodecParameters.serializer()), o["codecs"] ?: JsonArray(emptyList())).toMutableList(),
            headerExtension = (o["headerExtensions"] as? JsonArray).orEmpty().map {
                // Missing codecs or header extensions decode as empty lists; each encoding keeps
                // only its ssrc, and a missing rtcp cname becomes an empty string.
                val e = it.jsonObject
                // uri and an integer id are required, and a missing one throws, which syncMedia
                // catches and logs. encrypt is true only when its content is "true".
                RtcpFeedbackEntry(e["uri"]!!.jsonPrimitive.content, e["id"]!!.jsonPrimitive.intOrNull!!, e["encrypt"]?.jsonPrimitive?.content == "true")
            }.toMutableList(),
            encodings = (o["encodings"] as? JsonArray).orEmpty().map { RtpEncoding().apply { ssrc = it.jsonObject["ssrc"]?.jsonPrimitive?.longOrNull } },
            rtcp = NamedSetting(cname = (o["rtcp"] as? JsonObject)?.get("cname")?.jsonPrimitive?.contentOrNull ?: ""),
        )

        /**
         * A non-object gives an empty map. Primitives become their content (JSON true becomes
         * "true"), nested values become their JSON text, and JSON null becomes "null".
         */
        fun appData(e: JsonElement?): Map<String, Any?> =
            (e as? JsonObject).orEmpty().mapValues { (it.value as? JsonPrimitive)?.contentOrNull ?: it.value.toString() }
    }
}
