/*
 * Drives one side of a media transport through a local peer connection held in `session`, whose
 * remote descriptions are built by the SdpOffer in `peerConnection`. `run` must come first. It
 * fixes the direction, builds the remote SDP builder, derives send and receive RTP parameters for
 * each kind, picks the DTLS role and starts collectors on Dispatchers.IO for stream and ICE
 * events. In send direction, `send` applies a local offer and then a built answer. In recv
 * direction, `receive` applies a built offer and then a local answer. The first of these emits
 * "@connect", and the `transceivers` map, keyed by mid, links later calls to their transceiver.
 */
package media.handlers

import app.sdp.SdpConverter
import app.sdp.SdpOffer
import app.sdp.SsrcGroups
import sdp.SdpUtils
import app.support.LocalRtpParameters
import app.support.MediaType
import app.support.RtpCapabilities
import app.support.StreamMaps
import app.support.TextSink
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import io.evbenor.media.DeviceUtils
import io.evbenor.media.DtlsRole
import io.evbenor.media.NumSctpStreams
import io.evbenor.media.SctpCapabilities
import model.CloseProducerRequest
import io.evbenor.media.SessionOptions
import io.evbenor.media.SimulcastLayers
import io.evbenor.media.TransportDirection
import webrtc.BundlePolicy
import webrtc.IceConnectionState
import webrtc.IceTransportPolicy
import webrtc.onIceConnectionStateChange
import webrtc.MediaStream2
import webrtc.OfferOptions
import webrtc.PeerConnectionConfig
import webrtc.PeerConnectionFlows
import webrtc.ProducerResponse
import webrtc.RtcpMuxPolicy
import webrtc.RtpTransceiverDirection
import webrtc.RtpTransceiverInfo
import webrtc.RtpTransceiverInit
import webrtc.SessionDescription
import webrtc.ToggleProducerRequest
import webrtc.TrackKind
import webrtc.TransceiverEntry

internal class UnifiedPlan(private val logger: TextSink) : SignalingChannel() {
    private var name: String = "Unified plan handler"
    private var direction: TransportDirection? = null
    /**
     * Remote-side SDP builder created in run; the non-null assertions in receive, send and both
     * stop methods throw until run has set it.
     */
    private var peerConnection: SdpOffer?=null
    /**
     * Local DTLS role, set in run only when the server's role is fixed; null makes the first
     * connect fall back to client.
     */
    private var role: DtlsRole? = null
    private var connected: Boolean = false
    private var session: ToggleProducerRequest? = null
    /**
     * Written by StreamCollector on an IO thread and read by receive, which clears it before
     * applying a new offer so a stream from an earlier track is not returned.
     */
    @Volatile private var localStream: MediaStream2? = null
    /**
     * Per-kind parameters replaced in run; send works on copy() of an entry before merging codecs
     * into it.
     */
    private var sendRtpParameters: Map<MediaType, LocalRtpParameters> = mutableMapOf()
    private var recvRtpParameters: Map<MediaType, LocalRtpParameters> = mutableMapOf()
    /**
     * Keyed by mid, which is also the local id handed back by send and receive and used by every
     * later lookup.
     */
    private val transceivers: HashMap<String, TransceiverEntry> = hashMapOf()


    /**
     * Throws when the direction is not recv, including before run when direction is still null.
     */
    private fun requireRecv() {
        if (direction != TransportDirection.recv) throw Exception("method can just be called for handlers with recv direction")
    }

    private fun requireSend() {
        if (direction != TransportDirection.send) throw Exception("method can just be called for handlers with send direction")
    }

    /**
     * Uses the given SDP, or else parses the session's current local description, which must then
     * exist or requireNotNull throws.
     */
    private suspend fun _setupTransport(localDtlsRole: DtlsRole, localSdpObject: CloseProducerRequest?){
        val sdp = localSdpObject ?: SdpUtils.parser.parse(requireNotNull(session?.localDescription?.sdp))
        val dtls = SdpConverter.toDtlsParameters(sdp)
        dtls.role = localDtlsRole
        // The remote side takes the opposite DTLS role.
        peerConnection?.setDtlsRole(if (localDtlsRole == DtlsRole.client) DtlsRole.server else DtlsRole.client)

        // The event is emitted before connected is set, so if emit throws, the next send or
        // receive tries to connect again.
        events.emit(SessionOptions("@connect", mapOf("dtlsParameters" to dtls)))
        connected = true
    }

    /**
     * Before run there is no session and nothing is closed; only Error subclasses from close are
     * swallowed.
     */
    override suspend fun close() {
        logger.accept("MEDIASOUP: Handlers/UnifiedPlan: close()")
        if (session != null) {
            try {
                session!!.close()
            } catch (e: Error) {
            }
        }
    }

    /**
     * Builds a throwaway peer connection with one audio and one video transceiver, creates an
     * offer and converts its SDP into capabilities.
     */
    override suspend fun getNativeRtpCapabilities(): RtpCapabilities {
        val pc = ToggleProducerRequest(
            PeerConnectionConfig(
                bundlePolicy = BundlePolicy.MaxBundle,
                iceTransportPolicy = IceTransportPolicy.All,
                rtcpMuxPolicy = RtcpMuxPolicy.Require
            )
        )
        try {
            // Transceivers are recvonly only in recv direction; otherwise, even before run, they
            // are sendonly.
            val dir = if (direction == TransportDirection.recv) RtpTransceiverDirection.RecvOnly else RtpTransceiverDirection.SendOnly
            pc.addTransceiver(null, TrackKind.Audio, RtpTransceiverInit(dir, emptyList(), emptyList()))
            pc.addTransceiver(null, TrackKind.Video, RtpTransceiverInit(dir, emptyList(), emptyList()))
            val offer = pc.createOffer(OfferOptions())
            val sdpObject = SdpUtils.parser.parse(requireNotNull(offer.sdp))
            // A failed close is ignored here so the capabilities are still returned.
            return SdpConverter.toRtpParameters(sdpObject).also {
                try {
                    pc.close()
                } catch (closeError: Throwable) {
                }
            }
        } catch (e: Throwable) {
            try {
                pc.close()
            } catch (closeError: Error) {
            }
            // The connection is closed first, then the original failure is rethrown.
            throw e
        }
    }

    /**
     * Reports the fixed counts 1024 and 1024 without creating or consulting any peer connection.
     */
    override suspend fun getNativeSctpCapabilities(): SctpCapabilities = SctpCapabilities(NumSctpStreams(1024, 1024))

    override suspend fun getProducer(localId: String): ProducerResponse {
        requireRecv()
        val entry = transceivers[localId] ?: throw Exception("associated RTCRtpTransceiver not found")
        return session!!.getProducer(entry.transceiver)
    }

    override suspend fun getConsumer(localId: String): ProducerResponse {
        requireSend()
        val entry = transceivers[localId] ?: throw Exception("associated RTCRtpTransceiver not found")
        return session!!.getConsumer(entry.sender)
    }

    /**
     * Yields an empty list before run or when the session returns no stats.
     */
    override suspend fun getTransportStats(): List<ProducerResponse> {
        val stats = session?.getStats()
        return if (stats != null) listOf(stats) else emptyList()
    }



    /**
     * For each transceiver event, keeps the last stream it carries; events without streams leave
     * localStream unchanged.
     */
    private inner class StreamCollector : FlowCollector<RtpTransceiverInfo> {
        override suspend fun emit(value: RtpTransceiverInfo) {
            for (stream in value.streams) {
                localStream = stream
            }
        }
    }

    override suspend fun receive(producer: ProducerInfo): LocalProducer{
        requireRecv()
        logger.accept("MEDIASOUP: Handlers/UnifiedPlan: receive() " +
                "[trackId:${producer.trackId}, kind:${MediaType.toName(producer.kind)}]")
        // Uses the producer's mid if present, otherwise the current entry count: with two entries
        // stored, the new mid is "2".
        val mid = producer.rtpParameters.mid ?: transceivers.size.toString()
        // requireNotNull throws when the producer's parameters have no rtcp, whose cname goes into
        // the section.
        peerConnection?.addOfferMediaSection(mid, producer.kind, producer.rtpParameters, requireNotNull(producer.rtpParameters.rtcp).cname, producer.trackId)
        val offer = SessionDescription(StreamMaps.toSdpType("offer"), peerConnection!!.buildSdp())
        localStream = null
        session?.setRemoteDescription(offer)
        val answer = session?.createAnswer(OfferOptions())!!
        val answerSdp = SdpUtils.parser.parse(requireNotNull(answer.sdp))
        // If the answer has no section for this mid, the assertion on the next line throws.
        val section = answerSdp.media.firstOrNull { it.mid == mid }
        // The Opus fmtp change is written into the parsed answer, which is reserialised so the
        // applied local description carries it.
        SdpConverter.applyOpusFmtp(producer.rtpParameters, section!!)
        val answerDesc = SessionDescription(StreamMaps.toSdpType("answer"), SdpUtils.parser.serialize(answerSdp))
        // On the first receive the transport connects with the DTLS role chosen in run() (client
        // by default), using the answer before it is applied locally.
        if (!connected) _setupTransport(role ?: DtlsRole.client, answerSdp)
        session?.setLocalDescription(answerDesc)

        // Entries whose mid appears in the fresh transceiver list are replaced by the current
        // objects; entries not found keep their old value.
        val list = session?.transceivers()
        val entry = list?.firstOrNull { it.mid == mid } ?: throw Exception("new RTCRtpTransceiver not found")
        for (key in transceivers.keys.toList()) {
            list.firstOrNull { it.mid == key }?.let { transceivers[key] = it }
        }
        transceivers[mid] = entry
        // localStream is filled asynchronously by the collector launched in run(); until it is,
        // the stream comes from the track event itself.
        val stream = localStream ?: PeerConnectionFlows.toEntryFlow(session!!).first { it.streams.isNotEmpty() }.streams.last()
        // Throws if the new transceiver has no track.
        return LocalProducer(mid, requireNotNull(entry.transceiver.track), entry.transceiver, stream)
    }

    /**
     * Swaps the sender's track without any offer or answer exchange.
     */
    override suspend fun replaceTrack(track: TrackInfo) {
        requireSend()
        logger.accept("MEDIASOUP: Handlers/UnifiedPlan: replaceTrack() " +
                "[localId:${track.localId}, track.id${track.track.id}")
        val entry = transceivers[track.localId] ?: throw Exception("associated RTCRtpTransceiver not found")
        entry.sender.replaceTrack(track.track)
    }

    override suspend fun run(config: TransportConfig) {
        logger.accept("MEDIASOUP: Handlers/UnifiedPlan: run()")
        direction = config.direction
        peerConnection = SdpOffer(config.iceParameters, config.iceCandidates, config.dtlsParameters, config.sctpParameters)

        // config.rtpCapabilities must be set or the assertion throws.
        sendRtpParameters = mapOf(
            MediaType.RTCRtpMediaTypeAudio to DeviceUtils.sendParameters(MediaType.RTCRtpMediaTypeAudio, config.rtpCapabilities!!),
            MediaType.RTCRtpMediaTypeVideo to DeviceUtils.sendParameters(MediaType.RTCRtpMediaTypeVideo, config.rtpCapabilities!!)
        )
        recvRtpParameters = mapOf(
            MediaType.RTCRtpMediaTypeAudio to  DeviceUtils.recvParameters(MediaType.RTCRtpMediaTypeAudio, config.rtpCapabilities!!),
            MediaType.RTCRtpMediaTypeVideo to DeviceUtils.recvParameters(MediaType.RTCRtpMediaTypeVideo, config.rtpCapabilities!!)
        )

        // The local role is the opposite of the server's: a server role gives local client, and a
        // client role gives local server.
        if (config.dtlsParameters.role != DtlsRole.auto) {
            val r = config.dtlsParameters.role
            role = if (r == DtlsRole.server) DtlsRole.client else DtlsRole.server
        }

        val constraints = config.getProprietaryConstraints().ifEmpty {
            mapOf(
                "mandatory" to emptyList<Any>(),
                "optional" to listOf(mapOf("DtlsSrtpKeyAgreement" to true))
            )
        }.toMutableMap()
        @Suppress("UNCHECKED_CAST")
        constraints["optional"] = (constraints["optional"] as List<Any>) + mapOf("DtlsSrtpKeyAgreement" to true)

        // ICE policy falls back to All when the config gives none.
        val pcConfig = PeerConnectionConfig(
            bundlePolicy = BundlePolicy.MaxBundle,
            iceServers = config.getIceServers(),
            iceTransportPolicy = config.iceTransportPolicy ?: IceTransportPolicy.All,
            rtcpMuxPolicy = RtcpMuxPolicy.Require
        )
        session = ToggleProducerRequest(pcConfig)

        // run returns without waiting; both collectors keep running on Dispatchers.IO.
        CoroutineScope(Dispatchers.IO).launch {
            PeerConnectionFlows.toEntryFlow(session!!).collect(StreamCollector())
        }

        // Each ICE state change is reported. Only these states emit an event, and any other state
        // emits nothing.
        CoroutineScope(Dispatchers.IO).launch { session!!.onIceConnectionStateChange.collect { ice ->
        val state = when (ice) {
            IceConnectionState.Checking -> "connecting"
            // Connected and Completed are both reported as "connected".
            IceConnectionState.Connected, IceConnectionState.Completed -> "connected"
            IceConnectionState.Failed -> "failed"
            IceConnectionState.Disconnected -> "disconnected"
            IceConnectionState.Closed -> "closed"
            else -> null
        }
        if (state != null) {
            events.emit(SessionOptions("@connectionstatechange", mapOf("state" to state)))
        }
        } }
    }

    override suspend fun send(  options: ProducerOptions): ConsumerInfo {
        requireSend()
        val kind=options.track.kind
        val trackId=options.track.id

        logger.accept("MEDIASOUP: Handlers/UnifiedPlan: send() [kind:${kind}, track.id:$trackId")
        // With two or more encodings, each gets rid "r0", "r1" and so on by index; a single
        // encoding keeps no rid.
        if (options.encodings.size > 1){
            options.encodings.forEachIndexed { i, e ->
                e.setRid("r$i")
            }
        }

        // The track kind is mapped by name; an unmapped kind leaves sendParams null and a later
        // assertion throws.
        val sendParams = sendRtpParameters[MediaType.fromName(kind.toString())]?.copy()?.apply {
            codecs = DeviceUtils.mergeCodecs(codecs, options.codec).toMutableList()
        }
        val recvParams = recvRtpParameters[MediaType.fromName(kind.toString())]?.copy()?.apply {
            codecs = DeviceUtils.mergeCodecs(codecs, options.codec).toMutableList()
        }

        // The recyclable section gives the index used to find this track's section in the local
        // offer, and a mid the answer may reuse.
        val mediaSection = peerConnection?.findRecyclableSection()!!
        val entry = session?.addTransceiver(
            options.track,
            kind,
            RtpTransceiverInit(RtpTransceiverDirection.SendOnly, listOf(options.stream), options.encodings)
        )
        var offer = session?.createOffer(OfferOptions())!!
        val offerSdp = SdpUtils.parser.parse(offer.sdp)
        // On the first send the transport connects with the DTLS role chosen in run() (client by
        // default) from the unapplied offer.
        if (!connected) _setupTransport(role ?: DtlsRole.client, offerSdp)

        val layers = SimulcastLayers.fromEncodings(options.encodings)
        var simulcastVp9 = false
        // Legacy simulcast applies only for one encoding, a layer count above one and VP9 as first
        // codec: with three streams, three SSRC streams are added to the section at
        // mediaSection.idx.
        if (options.encodings.size == 1 && layers.streamCount > 1 && sendParams!!.codecs.first().mimeType?.lowercase() == "video/vp9") {
            logger.accept("MEDIASOUP: Handlers/UnifiedPlan: send() | enabling legacy simulcast for VP9 SVC")
            val parsed = SdpUtils.parser.parse(offer.sdp)
            SsrcGroups.addSimulcastStreams(parsed.media[mediaSection.idx], layers.streamCount)
            offer = SessionDescription(StreamMaps.toSdpType("offer"), SdpUtils.parser.serialize(parsed))
            simulcastVp9 = true
        }
        // The offer, possibly rewritten above, is parsed and reserialised before it is applied
        // locally.
        session?.setLocalDescription(SessionDescription(StreamMaps.toSdpType("offer"), SdpUtils.parser.serialize(SdpUtils.parser.parse(offer.sdp))))

        val mid = entry?.mid!!
        sendParams!!.mid = mid
        // The cname and SSRC groups are read from the applied local description rather than the
        // raw offer.
        val localSdp = session!!.localDescription?.sdp!!
        val track = SdpUtils.parser.parse(localSdp).media[mediaSection.idx]
        sendParams.rtcp?.cname = SdpConverter.getCname(track)
        when {
            // With no caller encodings, encodings come from the section's FID groups, and the
            // first one is set to scale 1.0, so the list must be non-empty.
            options.encodings.isEmpty() -> {
                sendParams.encodings = SsrcGroups.getFidGroups(track)
                sendParams.encodings!![0].setScaleResolutionDownBy(1.0)
            }
            // The caller's single encoding replaces the first FID group entry; under VP9 legacy
            // simulcast only that entry is kept.
            options.encodings.size == 1 -> {
                val list = SsrcGroups.getFidGroups(track).toMutableList()
                list[0] = options.encodings[0]
                sendParams.encodings = if (simulcastVp9) mutableListOf(list[0]) else list
            }
            else -> {
                sendParams.encodings = options.encodings
            }
        }
        // The answer section mirrors the local one, using send and receive parameters; recvParams
        // must exist for this kind.
        peerConnection?.addAnswerMediaSection(track, mediaSection.reuseMid, sendParams, recvParams!!, null, true)
        val answer = SessionDescription(StreamMaps.toSdpType("answer"), peerConnection!!.buildSdp())
        session?.setRemoteDescription(answer)

        transceivers[mid] = entry
        return ConsumerInfo(mid, sendParams, entry.sender)
    }

    /**
     * Enables encodings up to and including the index: with three encodings and index 1, encodings
     * 0 and 1 are active and 2 is not.
     */
    override suspend fun setMaxSpatialLayer(indexed: IndexedId) {
        requireSend()
        logger.accept("MEDIASOUP: Handlers/UnifiedPlan: setMaxSpatialLayer() " +
                "[localId:${indexed.localId}, spatialLayer:${indexed.index}")
        val entry = transceivers[indexed.localId] ?: throw Exception("associated RTCRtpTransceiver not found")
        val params = entry.sender.parameters
        for ((i, encoding) in params.encodings.withIndex()) {
            encoding.setActive(i <= indexed.index)
        }
        entry.sender.setParameters(params)
    }

    /**
     * Every encoding gets the same active flag and scale factor.
     */
    override suspend fun setRtpEncodingParameters(params: DataProducerInfo) {
        requireSend()
        logger.accept("MEDIASOUP: Handlers/UnifiedPlan: setRtpEncodingParameters()" +
                " [localId:${params.localId}, params:${params.params}]")
        val entry = transceivers[params.localId] ?: throw Exception("associated RTCRtpTransceiver not found")
        val sendParams = entry.sender.parameters
        for (encoding in sendParams.encodings) {
            encoding.setActive(params.params.active)
            encoding.setScaleResolutionDownBy(params.params.scaleResolutionDownBy)
        }
        entry.sender.setParameters(sendParams)
    }

    /**
     * The section is dropped from the remote offer, the renegotiation is answered locally, and
     * only then is the entry forgotten.
     */
    override suspend fun stopReceiving(localId: String) {
        requireRecv()
        logger.accept("MEDIASOUP: Handlers/UnifiedPlan: stopReceiving() [localId:${localId}")
        val entry = transceivers[localId] ?: throw Exception("associated RTCRtpTransceiveer not found")
        peerConnection?.removeMediaSection(entry.mid)
        val sdp = peerConnection!!.buildSdp()
        session?.setRemoteDescription(SessionDescription(StreamMaps.toSdpType("offer"), sdp))
        val answer = session?.createAnswer(OfferOptions())!!
        session?.setLocalDescription(answer)
        transceivers.remove(localId)
    }

    override suspend fun stopSending(localId: String, reason: String?) {
        // These two reasons return before the direction check, so nothing is renegotiated and the
        // entry stays in the map.
        if (reason == "transport closed" || reason == "disconnection cleanup") return
        requireSend()
        logger.accept("MEDIASOUP: Handlers/UnifiedPlan: stopSending() [localId:${localId}]")
        val entry = transceivers[localId] ?: throw Exception("associated RTCRtpTransceiver not found")
        entry.sender.replaceTrack(null)
        session?.removeSender(entry.sender)
        // The transceiver is stopped only when the builder reports that the section was removed.
        if (peerConnection?.removeMediaSection(entry.mid) == true) entry.stop()
        // A fresh local offer is applied, then an answer rebuilt from the remote builder completes
        // the exchange.
        val offer = session?.createOffer(OfferOptions())!!
        session?.setLocalDescription(offer)
        val answer = SessionDescription(StreamMaps.toSdpType("answer"), peerConnection!!.buildSdp())
        session?.setRemoteDescription(answer)
        transceivers.remove(localId)
    }
}
