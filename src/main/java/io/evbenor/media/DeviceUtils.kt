/*
 * Matches the device's RTP capabilities against the router's. validateCapabilities checks the
 * local codecs and fills in their kind. computeCapabilities then builds the shared
 * ExtendedRtpCapabilities, and deviceCapabilities, sendParameters and recvParameters read only
 * that result. computeCapabilities needs validated local codecs, because it requires kind and
 * clockRate. matchCodecs is the single test of codec equality used both while computing and in
 * mergeCodecs.
 */
package io.evbenor.media

import app.support.Direction
import app.support.LocalRtpCodecParameters
import app.support.LocalRtpParameters
import app.support.MediaType
import app.support.NamedSetting
import app.support.RtcpFeedback
import app.support.RtcpFeedbackEntry
import app.support.RtpCodecCapability
import app.support.RtpHeaderExtension
import app.support.getRules
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.intOrNull
import app.support.RtpCapabilities as LocalCapabilities

/**
 * RTP capabilities computation: which codecs and header extensions the device and the router
 * share, and the RTP parameters a transport sends and receives with.
 */
object DeviceUtils {
    /**
     * Returns the object itself, so DeviceUtils.impl reaches the same functions.
     */
    val impl get() = this

    /** Throws unless every codec has an audio/video mime type and a clock rate; fills in kind. */
    fun validateCapabilities(caps: LocalCapabilities?) {
        // Throws IllegalArgumentException on null; a null codec list passes, since orEmpty turns
        // it into no codecs.
        requireNotNull(caps) { "missing RTP capabilities" }
        for (codec in caps.codecs.orEmpty()) {
            // The check ignores case and needs text after the slash; for "video/VP8", kind is
            // taken from "video" when kind was null. Codecs checked before a failing one keep
            // their filled-in kind.
            val match = Regex("^(audio|video)/(.+)", RegexOption.IGNORE_CASE).find(codec.mimeType)
                ?: throw Exception("invalid codec.mimeType ${codec.mimeType}")
            codec.kind = codec.kind ?: MediaType.fromName(match.groupValues[1])
            requireNotNull(codec.clockRate) { "missing codec.clockRate" }
        }
    }

    /**
     * Only checks presence and throws IllegalArgumentException on null; nothing else is read or
     * stored.
     */
    fun applySctp(sctp: SctpCapabilities?) {
        requireNotNull(sctp) { "missing SCTP capabilities" }
    }

    /** The router's codecs (in its order) that the device has too, with RTX, and shared extensions. */
    fun computeCapabilities(local: LocalCapabilities, remote: LocalCapabilities): ExtendedRtpCapabilities {
        val codecs = mutableListOf<RtpCodecCapability>()
        // RTX entries are skipped here and paired in the next loop. Each router codec takes the
        // first local codec that matchCodecs accepts, and a router codec with no local match is
        // dropped.
        for (remoteCodec in remote.codecs.orEmpty().filterNot { isRtx(it) }) {
            val localCodec = local.codecs.orEmpty().firstOrNull { matchCodecs(it, remoteCodec) } ?: continue
            // payloadType holds the local preferred payload type and fecPayloadType the router's.
            // Feedback is kept only where the router lists the same type, with a null parameter
            // compared as "".
            codecs.add(
                RtpCodecCapability(
                    kind = requireNotNull(localCodec.kind),
                    mimeType = localCodec.mimeType,
                    clockRate = requireNotNull(localCodec.clockRate),
                    channels = localCodec.numChannels,
                    rtcpFeedback = localCodec.rtcpFeedback.filter { a ->
                        remoteCodec.rtcpFeedback.any { it.type == a.type && it.parameter.orEmpty() == a.parameter.orEmpty() }
                    },
                    payloadType = localCodec.preferredPayloadType,
                    rtxPayloadType = null,
                    fecPayloadType = remoteCodec.preferredPayloadType,
                    redPayloadType = null,
                    localParameters = localCodec.parameters.nonNull(),
                    remoteParameters = remoteCodec.parameters.nonNull()
                )
            )
        }
        // A codec gets RTX only when both sides have an RTX entry whose apt points at its own
        // payload type. For example, local 102 with RTX 103 (apt 102) and router 125 with RTX 126
        // (apt 125) give rtxPayloadType 103 and redPayloadType 126.
        for (codec in codecs) {
            val localRtx = local.codecs.orEmpty().firstOrNull { isRtx(it) && apt(it) == codec.payloadType }
            val remoteRtx = remote.codecs.orEmpty().firstOrNull { isRtx(it) && apt(it) == codec.fecPayloadType }
            if (localRtx != null && remoteRtx != null) {
                codec.rtxPayloadType = localRtx.preferredPayloadType
                codec.redPayloadType = remoteRtx.preferredPayloadType
            }
        }
        val extensions = remote.headerExtensions.mapNotNull { remoteExt ->
            val localExt = local.headerExtensions.firstOrNull { it.kind == remoteExt.kind && it.uri == remoteExt.uri }
                ?: return@mapNotNull null
            // The router's direction is turned round: recvonly becomes sendonly and sendonly
            // becomes recvonly. localId keeps the device's id and remoteId the router's.
            val direction = when (remoteExt.direction) {
                Direction.RecvOnly -> Direction.SendOnly
                Direction.SendOnly -> Direction.RecvOnly
                else -> remoteExt.direction
            }
            RtpHeaderExtension(remoteExt.kind, remoteExt.uri, localExt.localId, remoteExt.localId, localExt.encrypted, direction)
        }
        return ExtendedRtpCapabilities(codecs, extensions)
    }

    /**
     * Returns false when no shared codec has that kind, including when the list is empty.
     */
    fun supportsKind(kind: MediaType, extended: ExtendedRtpCapabilities): Boolean =
        extended.codecs.any { it.kind == kind }

    /** What the device can receive: the shared codecs with the router's payload types. */
    fun deviceCapabilities(extended: ExtendedRtpCapabilities): LocalCapabilities {
        val codecs = mutableListOf<LocalRtpCodecParameters>()
        for (codec in extended.codecs) {
            codecs.add(
                LocalRtpCodecParameters(
                    codec.kind, codec.mimeType, codec.fecPayloadType, codec.clockRate, codec.channels,
                    codec.localParameters, codec.rtcpFeedback.toMutableList()
                )
            )
            // With the router numbers above, this adds "video/rtx" with payload type 126 and apt
            // 125. A codec whose redPayloadType is null gets no RTX entry.
            val rtx = codec.redPayloadType ?: continue
            codecs.add(
                LocalRtpCodecParameters(
                    codec.kind, "${MediaType.toName(codec.kind)}/rtx", rtx, codec.clockRate, null,
                    mapOf("apt" to JsonPrimitive(codec.fecPayloadType))
                )
            )
        }
        // Only sendrecv and recvonly extensions are kept, and the router's id is used for both
        // ids.
        val extensions = extended.headerExtensions
            .filter { it.direction == Direction.SendRecv || it.direction == Direction.RecvOnly }
            .map { RtpHeaderExtension(it.kind, it.uri, it.remoteId, it.remoteId, it.encrypted, it.direction) }
        return LocalCapabilities(codecs, extensions.toMutableList())
    }

    /** The parameters this device sends media of kind with. */
    fun sendParameters(kind: MediaType, extended: ExtendedRtpCapabilities): LocalRtpParameters =
        rtpParameters(kind, extended, remote = false)

    /** The same parameters as the remote end sees them, with its codec parameters. */
    fun recvParameters(kind: MediaType, extended: ExtendedRtpCapabilities): LocalRtpParameters =
        rtpParameters(kind, extended, remote = true)

    private fun rtpParameters(kind: MediaType, extended: ExtendedRtpCapabilities, remote: Boolean): LocalRtpParameters {
        val codecs = mutableListOf<LocalRtpCodecParameters>()
        // Only codecs of the requested kind are used, with the device's payload type; remote
        // switches between the router's and the device's codec parameters.
        for (codec in extended.codecs.filter { it.kind == kind }) {
            codecs.add(
                LocalRtpCodecParameters(
                    kind, codec.mimeType, null, codec.clockRate, codec.channels,
                    if (remote) codec.remoteParameters else codec.localParameters,
                    codec.rtcpFeedback.toMutableList(), codec.payloadType
                )
            )
            // The RTX entry's apt points at the device payload type, for example apt 102 with
            // payload type 103.
            val rtx = codec.rtxPayloadType ?: continue
            codecs.add(
                LocalRtpCodecParameters(
                    kind, "${MediaType.toName(kind)}/rtx", null, codec.clockRate, null,
                    mapOf("apt" to JsonPrimitive(codec.payloadType)), payloadType = rtx
                )
            )
        }
        // Only extensions of this kind that are sendrecv or sendonly are kept, each as an entry of
        // uri, localId and encrypted.
        val extensions = extended.headerExtensions
            .filter { it.kind == kind && (it.direction == Direction.SendRecv || it.direction == Direction.SendOnly) }
            .map { RtcpFeedbackEntry(it.uri, it.localId, it.encrypted) }
        return LocalRtpParameters(null, codecs, extensions.toMutableList(), emptyList(), NamedSetting(flag = true))
    }

    /**
     * The first codec, or the first matching codec, each with the RTX codec that follows it.
     * Throws when codec matches none.
     */
    fun mergeCodecs(codecs: List<LocalRtpCodecParameters>, codec: LocalRtpCodecParameters?): List<LocalRtpCodecParameters> {
        // With a null codec the first entry is chosen; an empty list gives index 0, which the size
        // check rejects, and no match gives -1.
        val index = if (codec == null) 0 else codecs.indexOfFirst { matchCodecs(it, codec) }
        if (index < 0 || index >= codecs.size) throw Exception("no matching codec found")
        val next = codecs.getOrNull(index + 1)
        return if (next != null && isRtx(next)) listOf(codecs[index], next) else listOf(codecs[index])
    }

    private fun isRtx(codec: LocalRtpCodecParameters) = codec.mimeType.endsWith("/rtx", ignoreCase = true)

    /**
     * Returns null when apt is missing or not an integer, so such an RTX never pairs.
     */
    private fun apt(codec: LocalRtpCodecParameters) = codec.parameters["apt"]?.intOrNull

    private fun Map<String, JsonPrimitive?>.nonNull(): Map<String, JsonPrimitive> =
        entries.mapNotNull { (k, v) -> v?.let { k to it } }.toMap()

    /** Same mime type, clock rate and channels; for H264 also packetization mode and profile, for VP9 profile. */
    private fun matchCodecs(a: LocalRtpCodecParameters, b: LocalRtpCodecParameters): Boolean {
        val mimeType = a.mimeType.lowercase()
        if (mimeType != b.mimeType.lowercase() || a.clockRate != b.clockRate) return false
        // A missing channel count is read as 1, so opus with 2 channels does not match one with no
        // count.
        if ((a.numChannels ?: 1) != (b.numChannels ?: 1)) return false
        // Missing H264 parameters default to packetization-mode "0" and profile-level-id "42e01f".
        // If neither id maps to a profile, both sides give null and the codecs still match.
        return when (mimeType) {
            "video/h264" -> param(a, "packetization-mode", "0") == param(b, "packetization-mode", "0") &&
                h264Profile(param(a, "profile-level-id", "42e01f")) == h264Profile(param(b, "profile-level-id", "42e01f"))
            "video/vp9" -> param(a, "profile-id", "0") == param(b, "profile-id", "0")
            else -> true
        }
    }

    private fun param(codec: LocalRtpCodecParameters, name: String, default: String) =
        codec.parameters[name]?.content ?: default

    /** The H264 profile a profile-level-id names, by the profile rules; null when none applies. */
    private fun h264Profile(profileLevelId: String): Int? {
        // Reads the id as hex; "42e01f" gives idc 0x42 and iop 0xe0, and the low byte is not used.
        // The result is the level of the first rule whose profileIdc equals idc and whose
        // profile_iop matches iop. Text that does not parse returns null.
        val value = profileLevelId.toIntOrNull(16) ?: return null
        val idc = value shr 16
        val iop = (value shr 8) and 0xff
        return getRules().firstOrNull { it.profileIdc == idc && it.profile_iop.matches(iop) }?.level
    }
}
