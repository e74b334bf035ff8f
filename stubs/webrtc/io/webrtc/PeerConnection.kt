// Stand-in for the native WebRTC library (io.webrtc), which runs only on a device: a peer
// connection whose offers and answers are SDP text built from its transceivers and data channels.
// ICE reports connected once both descriptions are set; remote media sections that send raise
// track events; data channels open then and pass messages to the other end when that end is a
// peer connection of this process (matched by ICE ufrag). No media is encoded.
package io.webrtc

import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import kotlin.random.Random

class PeerConnection internal constructor(
    private val videoCodecs: List<VideoCodecInfo>,
    private val config: RTCConfiguration,
    private val observer: Observer,
) {
    enum class IceConnectionState { NEW, CHECKING, CONNECTED, COMPLETED, FAILED, DISCONNECTED, CLOSED }

    enum class IceGatheringState { NEW, GATHERING, COMPLETE }

    enum class BundlePolicy { BALANCED, MAXBUNDLE, MAXCOMPAT }

    enum class RtcpMuxPolicy { NEGOTIATE, REQUIRE }

    enum class IceTransportsType { NONE, RELAY, NOHOST, ALL }

    class IceServer private constructor(val urls: List<String>, val username: String, val password: String) {
        class Builder internal constructor(private val urls: List<String>) {
            private var username = ""
            private var password = ""

            fun setUsername(username: String): Builder = apply { this.username = username }

            fun setPassword(password: String): Builder = apply { this.password = password }

            fun createIceServer(): IceServer = IceServer(urls, username, password)
        }

        companion object {
            fun builder(urls: List<String>): Builder = Builder(urls)
        }
    }

    class RTCConfiguration(val iceServers: List<IceServer>) {
        var bundlePolicy = BundlePolicy.BALANCED
        var rtcpMuxPolicy = RtcpMuxPolicy.REQUIRE
        var iceTransportsType = IceTransportsType.ALL
    }

    interface Observer {
        fun onIceConnectionChange(newState: IceConnectionState)
        fun onIceGatheringChange(newState: IceGatheringState)
        fun onIceCandidate(candidate: IceCandidate)
        fun onDataChannel(dataChannel: DataChannel)
        fun onRenegotiationNeeded()
        fun onAddTrack(receiver: RtpReceiver, mediaStreams: Array<MediaStream>)
    }

    private val sessionId = Random.nextLong(1, Long.MAX_VALUE)
    private var sdpVersion = 0L
    private val iceUfrag = token(8)
    private val icePwd = token(24)
    /**
     * Random bytes with no certificate behind them. The library takes the fingerprint from its
     * DTLS certificate.
     */
    private val fingerprint = Random.nextBytes(32).joinToString(":") { "%02X".format(it) }
    private val cname = token(16)
    private val transceiverList = mutableListOf<RtpTransceiver>()
    private val channels = mutableListOf<DataChannel>()
    private val remoteStreams = mutableMapOf<String, MediaStream>()
    /** Mids in m-line order; a mid keeps its place once given. */
    private val midOrder = mutableListOf<String>()
    private var dataMid: String? = null
    private var remoteUfrag: String? = null
    private var remoteOffer: List<Section>? = null
    private var remoteDescription: SessionDescription? = null
    private var iceState = IceConnectionState.NEW
    private var gathered = false

    var localDescription: SessionDescription? = null
        private set

    val transceivers: List<RtpTransceiver>
        get() = transceiverList.toList()

    init {
        peers[iceUfrag] = this
    }

    fun iceConnectionState(): IceConnectionState = iceState

    fun addTransceiver(track: MediaStreamTrack, init: RtpTransceiver.RtpTransceiverInit): RtpTransceiver =
        add(if (track.kind() == "audio") MediaStreamTrack.MediaType.MEDIA_TYPE_AUDIO else MediaStreamTrack.MediaType.MEDIA_TYPE_VIDEO, init, track)

    fun addTransceiver(mediaType: MediaStreamTrack.MediaType, init: RtpTransceiver.RtpTransceiverInit): RtpTransceiver =
        add(mediaType, init, null)

    private fun add(mediaType: MediaStreamTrack.MediaType, init: RtpTransceiver.RtpTransceiverInit, track: MediaStreamTrack?): RtpTransceiver {
        val transceiver = RtpTransceiver(mediaType, init.direction, init.streamIds, init.sendEncodings, track, UUID.randomUUID().toString())
        transceiverList.add(transceiver)
        observer.onRenegotiationNeeded()
        return transceiver
    }

    /** Empties the sender and stops sending on its transceiver. */
    fun removeTrack(sender: RtpSender): Boolean {
        val transceiver = transceiverList.firstOrNull { it.sender === sender } ?: return false
        sender.setTrack(null, false)
        transceiver.setDirection(
            when (transceiver.direction) {
                RtpTransceiver.RtpTransceiverDirection.SEND_RECV -> RtpTransceiver.RtpTransceiverDirection.RECV_ONLY
                RtpTransceiver.RtpTransceiverDirection.SEND_ONLY -> RtpTransceiver.RtpTransceiverDirection.INACTIVE
                else -> transceiver.direction
            },
        )
        observer.onRenegotiationNeeded()
        return true
    }

    /**
     * The init is ignored, so ordering, retransmit limits and a negotiated id have no effect, and
     * the id is the channel count. The library applies the init.
     */
    fun createDataChannel(label: String, init: DataChannel.Init): DataChannel {
        val channel = DataChannel(label, channels.size)
        channels.add(channel)
        if (dataMid == null) observer.onRenegotiationNeeded()
        if (iceState == IceConnectionState.CONNECTED) openChannels()
        return channel
    }

    /**
     * Calls the observer before returning and ignores the constraints. The library answers later,
     * on its signaling thread, and honours options such as an ICE restart.
     */
    fun createOffer(sdpObserver: SdpObserver, constraints: MediaConstraints) {
        if (iceState == IceConnectionState.CLOSED) return sdpObserver.onCreateFailure("PeerConnection is closed")
        sdpObserver.onCreateSuccess(SessionDescription(SessionDescription.Type.OFFER, offer()))
    }

    fun createAnswer(sdpObserver: SdpObserver, constraints: MediaConstraints) {
        val offer = remoteOffer ?: return sdpObserver.onCreateFailure("No remote offer to answer")
        sdpObserver.onCreateSuccess(SessionDescription(SessionDescription.Type.ANSWER, answer(offer)))
    }

    fun setLocalDescription(sdpObserver: SdpObserver, sdp: SessionDescription) {
        if (iceState == IceConnectionState.CLOSED) return sdpObserver.onSetFailure("PeerConnection is closed")
        localDescription = sdp
        if (sdp.type == SessionDescription.Type.ANSWER) remoteOffer = null
        sdpObserver.onSetSuccess()
        gather()
        connect()
    }

    /**
     * Neither the signaling state nor the SDP is checked, and a malformed m-line throws from parse
     * instead of reaching onSetFailure. The library fails an answer set with no local offer
     * pending, and reports bad SDP through the observer.
     */
    fun setRemoteDescription(sdpObserver: SdpObserver, sdp: SessionDescription) {
        if (iceState == IceConnectionState.CLOSED) return sdpObserver.onSetFailure("PeerConnection is closed")
        val sections = parse(sdp.description)
        remoteUfrag = sdp.description.lineSequence().firstOrNull { it.startsWith("a=ice-ufrag:") }?.substringAfter(':')?.trim()
        applyRemote(sections, sdp.type == SessionDescription.Type.OFFER)
        remoteDescription = sdp
        if (sdp.type == SessionDescription.Type.OFFER) remoteOffer = sections
        sdpObserver.onSetSuccess()
        connect()
    }

    fun getStats(callback: RTCStatsCollectorCallback) = callback.onStatsDelivered(report(transceiverList, outbound = true, inbound = true))

    fun getStats(sender: RtpSender, callback: RTCStatsCollectorCallback) =
        callback.onStatsDelivered(report(transceiverList.filter { it.sender === sender }, outbound = true, inbound = false))

    fun getStats(receiver: RtpReceiver, callback: RTCStatsCollectorCallback) =
        callback.onStatsDelivered(report(transceiverList.filter { it.receiver === receiver }, outbound = false, inbound = true))

    fun close() {
        if (iceState == IceConnectionState.CLOSED) return
        channels.forEach { it.close() }
        transceiverList.forEach { it.stop() }
        changeIceState(IceConnectionState.CLOSED)
    }

    fun dispose() {
        close()
        peers.remove(iceUfrag)
    }

    private fun changeIceState(state: IceConnectionState) {
        iceState = state
        observer.onIceConnectionChange(state)
    }

    /** One loopback host candidate, gathered when the first local description is set. */
    private fun gather() {
        if (gathered) return
        gathered = true
        observer.onIceGatheringChange(IceGatheringState.GATHERING)
        val mid = midOrder.firstOrNull()
        // The ICE servers are never contacted, so the RELAY and NOHOST policies give no candidate
        // at all. The library gathers host candidates, and reflexive or relay candidates from the
        // servers.
        if (mid != null && config.iceTransportsType == IceTransportsType.ALL) {
            observer.onIceCandidate(IceCandidate(mid, 0, "candidate:1 1 udp 2122260223 127.0.0.1 9 typ host generation 0 ufrag $iceUfrag"))
        }
        observer.onIceGatheringChange(IceGatheringState.COMPLETE)
    }

    /**
     * ICE reports CHECKING and then CONNECTED as soon as both descriptions are set, with no
     * candidates exchanged or checked. The library connects only after connectivity checks
     * succeed.
     */
    private fun connect() {
        if (localDescription == null || remoteDescription == null || iceState == IceConnectionState.CLOSED) return
        if (iceState == IceConnectionState.NEW) {
            changeIceState(IceConnectionState.CHECKING)
            changeIceState(IceConnectionState.CONNECTED)
        }
        openChannels()
    }

    /** Opens the channels and links them with the other end's, which learns of new ones by onDataChannel. */
    private fun openChannels() {
        channels.forEach { it.changeState(DataChannel.State.OPEN) }
        val peer = peers[remoteUfrag]?.takeIf { it.remoteUfrag == iceUfrag && it.iceState == IceConnectionState.CONNECTED } ?: return
        channels.filter { it.remote == null && it.state() == DataChannel.State.OPEN }.forEach { peer.acceptChannel(it) }
        peer.channels.filter { it.remote == null && it.state() == DataChannel.State.OPEN }.forEach { acceptChannel(it) }
    }

    private fun acceptChannel(origin: DataChannel) {
        val channel = DataChannel(origin.label(), origin.id())
        channel.remote = origin
        origin.remote = channel
        channels.add(channel)
        channel.changeState(DataChannel.State.OPEN)
        observer.onDataChannel(channel)
    }

    /**
     * Remote sections that send give their transceiver's receiver a track event, once per remote
     * track; a remote offer's new sections get new receive-only transceivers.
     */
    private fun applyRemote(sections: List<Section>, isOffer: Boolean) {
        for (section in sections) {
            val mid = section.mid
            if (section.kind == "application") {
                if (isOffer && dataMid == null) {
                    dataMid = mid
                    if (mid !in midOrder) midOrder.add(mid)
                }
                continue
            }
            if (section.kind != "audio" && section.kind != "video") continue
            var transceiver = transceiverList.firstOrNull { it.mid == mid }
            if (transceiver == null && isOffer && section.port != 0) {
                val mediaType = if (section.kind == "audio") MediaStreamTrack.MediaType.MEDIA_TYPE_AUDIO else MediaStreamTrack.MediaType.MEDIA_TYPE_VIDEO
                transceiver = RtpTransceiver(
                    mediaType, RtpTransceiver.RtpTransceiverDirection.RECV_ONLY, emptyList(), emptyList(), null,
                    section.msid?.getOrNull(1) ?: UUID.randomUUID().toString(),
                )
                transceiver.mid = mid
                transceiverList.add(transceiver)
                if (mid !in midOrder) midOrder.add(mid)
            }
            if (transceiver == null) continue
            if (section.port == 0) {
                transceiver.stop()
                continue
            }
            val remoteSends = section.direction == "sendrecv" || section.direction == "sendonly"
            if (!remoteSends || !transceiver.receives) {
                transceiver.remoteTrackId = null
                continue
            }
            transceiver.remoteSsrc = section.ssrc
            val trackId = section.msid?.getOrNull(1) ?: mid
            if (transceiver.remoteTrackId == trackId) continue
            transceiver.remoteTrackId = trackId
            val stream = section.msid?.firstOrNull()?.takeIf { it != "-" }?.let { id ->
                remoteStreams.getOrPut(id) { MediaStream(id) }.also { it.add(transceiver.receiver.track()) }
            }
            observer.onAddTrack(transceiver.receiver, listOfNotNull(stream).toTypedArray())
        }
    }

    /**
     * The packet and byte counters are always 0 here, since nothing is sent or received. The
     * library reports live counts and many more stat types.
     */
    private fun report(of: List<RtpTransceiver>, outbound: Boolean, inbound: Boolean): RTCStatsReport {
        val now = System.currentTimeMillis() * 1000.0
        val stats = mutableListOf<RTCStats>()
        for (transceiver in of) {
            val mid = transceiver.mid ?: continue
            val kind = transceiver.kind
            if (outbound && transceiver.sends && remoteDescription != null) {
                transceiver.sender.parameters.encodings.forEach {
                    stats.add(
                        RTCStats(
                            now, "outbound-rtp", "OT${mid}_${it.ssrc}",
                            mapOf("ssrc" to it.ssrc!!, "kind" to kind, "mediaType" to kind, "mid" to mid, "packetsSent" to 0L, "bytesSent" to 0L),
                        ),
                    )
                }
            }
            if (inbound && transceiver.remoteTrackId != null && !transceiver.isStopped) {
                stats.add(
                    RTCStats(
                        now, "inbound-rtp", "IT$mid",
                        mapOf(
                            "ssrc" to (transceiver.remoteSsrc ?: 0L), "kind" to kind, "mediaType" to kind, "mid" to mid,
                            "trackIdentifier" to transceiver.receiver.track().id(), "packetsReceived" to 0L, "bytesReceived" to 0L,
                        ),
                    ),
                )
            }
        }
        return RTCStatsReport(now, stats.associateBy { it.id })
    }

    /**
     * A new transceiver gets a new mid; as in libwebrtc, it takes the m-line of a stopped transceiver that the current
     * descriptions reject (port 0), at that index, or else a new m-line at the end.
     */
    private fun offer(): String {
        val recyclable = midOrder.filter { mid -> transceiverList.any { it.mid == mid && it.isStopped } && descriptionsReject(mid) }.toMutableList()
        transceiverList.filter { it.mid == null && !it.isStopped }.forEach {
            it.mid = nextMid()
            val slot = recyclable.removeFirstOrNull()
            if (slot == null) midOrder.add(it.mid!!) else midOrder[midOrder.indexOf(slot)] = it.mid!!
        }
        if (channels.isNotEmpty() && dataMid == null) {
            dataMid = nextMid()
            midOrder.add(dataMid!!)
        }
        return description(
            midOrder.mapNotNull { mid ->
                if (mid == dataMid) {
                    dataSection(mid, "actpass", true)
                } else {
                    transceiverList.firstOrNull { it.mid == mid }?.let {
                        if (it.isStopped) rejected(it.kind, mid, "UDP/TLS/RTP/SAVPF", "0")
                        else mediaSection(it, mid, "actpass", it.direction, ownCodecs(it.kind), listOf("a=extmap:1 $MID_EXTENSION"))
                    }
                }
            },
        )
    }

    private fun answer(offer: List<Section>): String = description(
        offer.map { remote ->
            val transceiver = transceiverList.firstOrNull { it.mid == remote.mid }
            val codecs = acceptedCodecs(remote)
            when {
                remote.kind == "application" -> dataSection(remote.mid, "active", remote.port != 0)
                transceiver == null || transceiver.isStopped || remote.port == 0 || codecs.first.isEmpty() ->
                    rejected(remote.kind, remote.mid, remote.proto, remote.formats.joinToString(" "))
                else -> mediaSection(
                    transceiver, remote.mid, "active", answerDirection(transceiver, remote.direction), codecs,
                    remote.lines.filter { it.startsWith("a=extmap:") },
                )
            }
        },
    )

    private fun answerDirection(transceiver: RtpTransceiver, remoteDirection: String): RtpTransceiver.RtpTransceiverDirection {
        val send = transceiver.sends && (remoteDirection == "sendrecv" || remoteDirection == "recvonly")
        val receive = transceiver.receives && (remoteDirection == "sendrecv" || remoteDirection == "sendonly")
        return when {
            send && receive -> RtpTransceiver.RtpTransceiverDirection.SEND_RECV
            send -> RtpTransceiver.RtpTransceiverDirection.SEND_ONLY
            receive -> RtpTransceiver.RtpTransceiverDirection.RECV_ONLY
            else -> RtpTransceiver.RtpTransceiverDirection.INACTIVE
        }
    }

    private fun description(sections: List<OutSection>): String {
        val bundled = sections.filter { it.bundled }.map { it.mid }
        val streams = transceiverList.filter { it.sends }.flatMap { it.streamIds }.distinct()
        val lines = mutableListOf("v=0", "o=- $sessionId ${++sdpVersion} IN IP4 127.0.0.1", "s=-", "t=0 0")
        if (bundled.isNotEmpty()) lines.add("a=group:BUNDLE ${bundled.joinToString(" ")}")
        lines.add("a=msid-semantic: WMS" + streams.joinToString("") { " $it" })
        sections.forEach { lines.addAll(it.lines) }
        return lines.joinToString("\r\n", postfix = "\r\n")
    }

    private fun transport(mid: String, setup: String) = listOf(
        "c=IN IP4 0.0.0.0", "a=ice-ufrag:$iceUfrag", "a=ice-pwd:$icePwd", "a=ice-options:trickle",
        "a=fingerprint:sha-256 $fingerprint", "a=setup:$setup", "a=mid:$mid",
    )

    private fun dataSection(mid: String, setup: String, accepted: Boolean) = OutSection(
        mid, accepted,
        listOf("m=application ${if (accepted) 9 else 0} UDP/DTLS/SCTP webrtc-datachannel") + transport(mid, setup) +
            listOf("a=sctp-port:5000", "a=max-message-size:262144"),
    )

    private fun rejected(kind: String, mid: String, proto: String, formats: String) =
        OutSection(mid, false, listOf("m=$kind 0 $proto $formats", "c=IN IP4 0.0.0.0", "a=mid:$mid", "a=inactive"))

    private fun mediaSection(
        transceiver: RtpTransceiver,
        mid: String,
        setup: String,
        direction: RtpTransceiver.RtpTransceiverDirection,
        codecs: Pair<List<String>, List<String>>,
        extensions: List<String>,
    ): OutSection {
        val lines = mutableListOf("m=${transceiver.kind} 9 UDP/TLS/RTP/SAVPF ${codecs.first.joinToString(" ")}")
        lines.addAll(transport(mid, setup))
        lines.addAll(extensions)
        lines.add("a=" + DIRECTIONS[direction.ordinal])
        val sending = direction == RtpTransceiver.RtpTransceiverDirection.SEND_RECV || direction == RtpTransceiver.RtpTransceiverDirection.SEND_ONLY
        val msid = "${transceiver.streamIds.firstOrNull() ?: "-"} ${transceiver.sender.id()}"
        if (sending) lines.add("a=msid:$msid")
        lines.add("a=rtcp-mux")
        if (transceiver.kind == "video") lines.add("a=rtcp-rsize")
        lines.addAll(codecs.second)
        if (sending) {
            transceiver.sender.parameters.encodings.forEach { encoding ->
                val ssrc = encoding.ssrc!!
                val rtx = transceiver.rtxSsrcs[ssrc]
                if (rtx != null) lines.add("a=ssrc-group:FID $ssrc $rtx")
                listOfNotNull(ssrc, rtx).forEach { lines.addAll(listOf("a=ssrc:$it cname:$cname", "a=ssrc:$it msid:$msid")) }
            }
        }
        return OutSection(mid, true, lines)
    }

    /** Opus for audio; for video the factory's codecs, each with an RTX format. */
    private fun ownCodecs(kind: String): Pair<List<String>, List<String>> {
        // Only Opus is offered for audio. The library's offer also lists its factory's other audio
        // codecs.
        if (kind == "audio") {
            return listOf("111") to listOf("a=rtpmap:111 opus/48000/2", "a=rtcp-fb:111 transport-cc", "a=fmtp:111 minptime=10;useinbandfec=1")
        }
        val formats = mutableListOf<String>()
        val lines = mutableListOf<String>()
        videoCodecs.forEachIndexed { index, codec ->
            val pt = 96 + 2 * index
            formats.addAll(listOf("$pt", "${pt + 1}"))
            lines.add("a=rtpmap:$pt ${codec.name}/90000")
            listOf("goog-remb", "transport-cc", "ccm fir", "nack", "nack pli").forEach { lines.add("a=rtcp-fb:$pt $it") }
            if (codec.params.isNotEmpty()) lines.add("a=fmtp:$pt " + codec.params.entries.joinToString(";") { "${it.key}=${it.value}" })
            lines.addAll(listOf("a=rtpmap:${pt + 1} rtx/90000", "a=fmtp:${pt + 1} apt=$pt"))
        }
        return formats to lines
    }

    /** The remote formats whose codec this side has, with the RTX formats that point at them. */
    private fun acceptedCodecs(remote: Section): Pair<List<String>, List<String>> {
        val names = if (remote.kind == "audio") listOf("opus") else videoCodecs.map { it.name }
        val rtpmaps = remote.lines.filter { it.startsWith("a=rtpmap:") }
            .associate { it.substringAfter(':').substringBefore(' ') to it.substringAfter(' ').substringBefore('/') }
        val codecs = rtpmaps.filter { (_, name) -> names.any { it.equals(name, ignoreCase = true) } }.keys
        val rtx = rtpmaps.filter { (pt, name) ->
            name.equals("rtx", ignoreCase = true) && remote.lines.firstOrNull { it.startsWith("a=fmtp:$pt ") }?.substringAfter("apt=") in codecs
        }.keys
        val formats = remote.formats.filter { it in codecs || it in rtx }
        val lines = remote.lines.filter { line ->
            listOf("a=rtpmap:", "a=fmtp:", "a=rtcp-fb:").any { line.startsWith(it) } && line.substringAfter(':').substringBefore(' ') in formats
        }
        return formats to lines
    }

    /** Whether the local or remote description rejects the m-line of [mid]. */
    private fun descriptionsReject(mid: String) = listOfNotNull(localDescription, remoteDescription).any { description ->
        parse(description.description).any { it.mid == mid && it.port == 0 }
    }

    /** A mid no m-line or transceiver had yet. */
    private fun nextMid(): String =
        generateSequence(0) { it + 1 }.map { it.toString() }.first { mid -> mid !in midOrder && transceiverList.none { it.mid == mid } }

    private class OutSection(val mid: String, val bundled: Boolean, val lines: List<String>)

    private class Section(val kind: String, val port: Int, val proto: String, val formats: List<String>, val lines: List<String>, index: Int) {
        fun attribute(name: String): String? = lines.firstOrNull { it.startsWith("a=$name:") }?.substringAfter("a=$name:")

        val mid = attribute("mid") ?: index.toString()
        val direction = lines.map { it.removePrefix("a=") }.firstOrNull { it in DIRECTIONS } ?: "sendrecv"
        val msid = (attribute("msid") ?: lines.firstOrNull { it.startsWith("a=ssrc:") && " msid:" in it }?.substringAfter(" msid:"))?.split(" ")
        val ssrc = attribute("ssrc")?.substringBefore(' ')?.toLongOrNull()
    }

    private fun parse(sdp: String): List<Section> {
        val sections = mutableListOf<Section>()
        var current: MutableList<String>? = null
        val all = sdp.lines().map { it.trimEnd('\r') }.filter { it.isNotEmpty() } + "m=end"
        for (line in all) {
            if (line.startsWith("m=")) {
                current?.let {
                    val parts = it.first().removePrefix("m=").split(" ")
                    sections.add(Section(parts[0], parts[1].toInt(), parts[2], parts.drop(3), it, sections.size))
                }
                current = mutableListOf()
            }
            current?.add(line)
        }
        return sections
    }

    private companion object {
        const val MID_EXTENSION = "urn:ietf:params:rtp-hdrext:sdes:mid"
        val DIRECTIONS = listOf("sendrecv", "sendonly", "recvonly", "inactive", "inactive")
        val peers = ConcurrentHashMap<String, PeerConnection>()

        fun token(length: Int): String {
            val chars = ('a'..'z') + ('A'..'Z') + ('0'..'9')
            return (1..length).map { chars.random() }.joinToString("")
        }
    }
}
