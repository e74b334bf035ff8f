/*
 * Holds one parsed media section as nullable fields, with setter and getter wrappers that the
 * section builders call, and renders it back with toSdpLines. Each non-null field becomes one line
 * and each list entry one line, and the SdpSerializer formatters build the text after the m=, c=,
 * b= or a= prefix.
 */
package app.sdp

import app.support.Direction
import io.evbenor.media.IceCandidate
import kotlinx.serialization.Serializable
import sdp.ImageAttr
import sdp.RtcpFbTrrInt
import sdp.Simulcast
import sdp.SourceFilter
import unnamed.SdpSerializer

/**
 * One media section (m= line and the lines under it), under the keys unnamed.SdpGrammar gives.
 * The setX/getX functions are the names the section builders use.
 */
@Serializable
class Track(
    var type: String? = null,
    var port: Int? = null,
    var protocol: String? = null,
    var payloads: String? = null,
    var connection: Connection? = null,
    var bandwidth: MutableList<Bandwidth>? = null,
    var rtp: MutableList<RtpMap>? = null,
    var fmtp: MutableList<Fmtp>? = null,
    var rtcp: Rtcp? = null,
    var rtcpFbTrrInt: MutableList<RtcpFbTrrInt>? = null,
    var rtcpFb: MutableList<RtcpFb>? = null,
    var ext: MutableList<RtcpFeedback>? = null,
    var setup: String? = null,
    var mid: String? = null,
    var msid: String? = null,
    var ptime: Int? = null,
    var maxptime: Int? = null,
    var direction: Direction? = null,
    var iceUfrag: String? = null,
    var icePwd: String? = null,
    var fingerprint: CallStatsInfo? = null,
    var candidates: MutableList<IceCandidate>? = null,
    var endOfCandidates: String? = null,
    var iceOptions: String? = null,
    var ssrcs: MutableList<SsrcAttribute>? = null,
    var ssrcGroups: MutableList<SsrcGroupAttribute>? = null,
    var rtcpMux: String? = null,
    var rtcpRsize: String? = null,
    var sctpmap: DataChannelMedia? = null,
    var xGoogleFlag: String? = null,
    var rids: MutableList<Rid>? = null,
    var imageattrs: MutableList<ImageAttr>? = null,
    var simulcast: MutableList<Simulcast>? = null,
    var framerate: String? = null,
    var sourceFilter: SourceFilter? = null,
    var label: String? = null,
    var sctpPort: Int? = null,
    var maxMessageSize: Int? = null,
) {
    // Second name for ssrcs; reads and writes go to the same list.
    var ssrcAttributes: MutableList<SsrcAttribute>?
        get() = ssrcs
        set(value) { ssrcs = value }

    // Where a property of the same name exists, Kotlin already makes a JVM setter such as
    // setMid(String?), so the explicit function needs another JVM name to avoid a signature clash;
    // functions such as setKind or setRtpMaps have no same-named property and need none.
    @JvmName("putMid") fun setMid(value: String?) { mid = value }
    fun setKind(value: String?) { type = value }
    @JvmName("putConnection") fun setConnection(value: Connection?) { connection = value }
    @JvmName("putProtocol") fun setProtocol(value: String?) { protocol = value }
    @JvmName("putPort") fun setPort(value: Int?) { port = value }
    @JvmName("putDirection") fun setDirection(value: Direction?) { direction = value }
    fun setRtpMaps(value: MutableList<RtpMap>?) { rtp = value }
    fun getRtpMaps() = rtp
    fun setFmtps(value: MutableList<Fmtp>?) { fmtp = value }
    fun getFmtps() = fmtp
    fun setRtcpFbs(value: MutableList<RtcpFb>?) { rtcpFb = value }
    fun getRtcpFbs() = rtcpFb
    @JvmName("putMsid") fun setMsid(value: String?) { msid = value }
    @JvmName("putPayloads") fun setPayloads(value: String?) { payloads = value }
    fun setExtmaps(value: MutableList<RtcpFeedback>?) { ext = value }
    // Returns the extmap list ext, whose entries use the RtcpFeedback class, not the rtcpFb list.
    fun getRtcpFeedbacks() = ext
    @JvmName("putRtcpMux") fun setRtcpMux(value: String?) { rtcpMux = value }
    @JvmName("putRtcpRsize") fun setRtcpRsize(value: String?) { rtcpRsize = value }
    @JvmName("putRids") fun setRids(value: MutableList<Rid>?) { rids = value }
    @JvmName("putSimulcast") fun setSimulcast(value: MutableList<Simulcast>?) { simulcast = value }
    // Never returns null: a missing list is created and stored first, so entries a caller adds
    // stay in ssrcs and are serialised.
    @JvmName("takeSsrcs") fun getSsrcs(): MutableList<SsrcAttribute> = ssrcs ?: mutableListOf<SsrcAttribute>().also { ssrcs = it }
    fun setDataChannel(value: DataChannelMedia?) { sctpmap = value }
    @JvmName("putSctpPort") fun setSctpPort(value: Int?) { sctpPort = value }
    @JvmName("putMaxMessageSize") fun setMaxMessageSize(value: Int?) { maxMessageSize = value }
    @JvmName("putSetup") fun setSetup(value: String?) { setup = value }

    /** The section's lines, m= first, then c=, b= and the a= lines in grammar order. */
    fun toSdpLines(): List<String> = with(SdpSerializer) {
        // Missing parts are written as empty text or port 0, so a bare Track still yields an m=
        // line.
        val lines = mutableListOf("m=" + formatMediaLine(type ?: "", port ?: 0, protocol ?: "", payloads ?: ""))
        connection?.let { lines.add("c=" + formatConnection(it)) }
        // A null list and an empty list both add nothing; each entry adds its own line.
        bandwidth?.forEach { lines.add("b=" + formatAttribute(it)) }
        rtp?.forEach { lines.add("a=" + formatRtpMap(it)) }
        fmtp?.forEach { lines.add("a=" + formatFmtp(it)) }
        rtcp?.let { lines.add("a=" + formatRtcp(it)) }
        rtcpFbTrrInt?.forEach { lines.add("a=" + formatRtcpFbTrrInt(it)) }
        rtcpFb?.forEach { lines.add("a=" + formatRtcpFb(it)) }
        ext?.forEach { lines.add("a=" + formatExtmap(it)) }
        // setup is written as given, e.g. "actpass" when AnswerMediaSection.setDtlsRole got the
        // auto role.
        setup?.let { lines.add("a=" + formatSetup(it)) }
        mid?.let { lines.add("a=" + formatMid(it)) }
        msid?.let { lines.add("a=" + formatMsid(it)) }
        ptime?.let { lines.add("a=" + formatPtime(it)) }
        maxptime?.let { lines.add("a=" + formatMaxPtime(it)) }
        direction?.let { lines.add("a=" + formatMediaDirection(it)) }
        iceUfrag?.let { lines.add("a=" + formatIceUfrag(it)) }
        icePwd?.let { lines.add("a=" + formatIcePassword(it)) }
        fingerprint?.let { lines.add("a=" + formatFingerprint(it)) }
        // One a= line per candidate, in list order.
        candidates?.forEach { lines.add("a=" + formatCandidate(it)) }
        // endOfCandidates, rtcpMux and rtcpRsize hold the attribute text itself; e.g.
        // AnswerMediaSection stores "rtcp-mux", which formatPlain receives as is.
        endOfCandidates?.let { lines.add("a=" + formatPlain(it)) }
        iceOptions?.let { lines.add("a=" + formatIceOptions(it)) }
        // SSRC lines come before ssrc-group lines, so each group follows the SSRCs it names.
        ssrcs?.forEach { lines.add("a=" + formatSsrc(it)) }
        ssrcGroups?.forEach { lines.add("a=" + formatSsrcGroup(it)) }
        rtcpMux?.let { lines.add("a=" + formatPlain(it)) }
        rtcpRsize?.let { lines.add("a=" + formatPlain(it)) }
        sctpmap?.let { lines.add("a=" + formatSctpMap(it)) }
        xGoogleFlag?.let { lines.add("a=" + formatGoogleFlag(it)) }
        rids?.forEach { lines.add("a=" + formatRid(it)) }
        imageattrs?.forEach { lines.add("a=" + formatImageAttr(it)) }
        simulcast?.forEach { lines.add("a=" + formatSimulcast(it)) }
        framerate?.let { lines.add("a=" + formatFramerate(it)) }
        sourceFilter?.let { lines.add("a=" + formatSourceFilter(it)) }
        label?.let { lines.add("a=" + formatLabel(it)) }
        sctpPort?.let { lines.add("a=" + formatSctpPort(it)) }
        maxMessageSize?.let { lines.add("a=" + formatMaxMessageSize(it)) }
        // The list always starts with the m= line; with every other field null it has just that
        // one line.
        lines
    }
}
