/*
 * Converts a parsed SDP request and its media sections into media-layer parameter objects through
 * independent companion functions that share no state. One reads the DTLS role and fingerprint
 * from the first active section. Another collects codecs, fmtp parameters, RTCP feedback and
 * header extensions from the first audio and first video sections. A third edits an answer track's
 * Opus fmtp in place from offer codec parameters, and the last reads the cname SSRC attribute.
 */
package app.sdp

import model.CloseProducerRequest
import io.evbenor.media.DtlsFingerprint
import io.evbenor.media.DtlsParameters
import io.evbenor.media.DtlsRole
import app.support.LocalRtpCodecParameters
import app.support.LocalRtpParameters
import app.support.MediaType
import app.support.RtpCapabilities
import app.support.RtpHeaderExtension
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.intOrNull
import sdp.SdpUtils

class SdpConverter {

    companion object {
        /**
         * Mutates answerMediaObject in place, so changes to its fmtp list show up in whatever SDP
         * is later built from that track.
         */
        fun applyOpusFmtp(offerRtpParameters: LocalRtpParameters, answerMediaObject: Track) {
            for (codec in offerRtpParameters.codecs) {

                // A codec without a mime type throws IllegalArgumentException; lowercasing lets
                // "audio/OPUS" match, and other mime types are passed over.
                when (val mimeType = requireNotNull(codec.mimeType).lowercase()) {
                    "audio/opus" -> {
                        // A missing rtp list acts as empty, so no payload matches and the answer
                        // is left unchanged.
                        val aCodecs = answerMediaObject.rtp ?: mutableListOf()
                        var rtp = aCodecs.find { it.payload == codec.payloadType }

                        if (rtp != null) {
                            // The answer needs a mutable fmtp list so a new entry can be appended
                            if (answerMediaObject.fmtp == null)
                                answerMediaObject.fmtp = mutableListOf()

                            val codecParams = answerMediaObject.fmtp ?: mutableListOf()
                            // If the payload has no fmtp line yet, one with empty config is
                            // appended to the answer's own list, so the rewrite below lands in the
                            // answer.
                            var fmtp: Fmtp = codecParams.find { it.payload == codec.payloadType }
                                ?: run {
                                    val newFmtp =
                                        Fmtp(codec.payloadType!!, "")
                                    answerMediaObject.fmtp!!.add(newFmtp)
                                    newFmtp
                                }

                            // Existing parameters are kept; toMutableMap gives an
                            // insertion-ordered map, so parsed keys keep their order and a new
                            // stereo key goes last.
                            var keyValues = SdpUtils.parser.parseParams(fmtp.config).toMutableMap()
                            when (mimeType) {
                                "audio/opus" -> {
                                    val params = codec.parameters
                                    val stereo = params["sprop-stereo"]
                                    val spropStereo = stereo?.intOrNull
                                    // sprop-stereo=1 gives stereo=1, while 0 or a negative value
                                    // gives 0. A missing or non-integer value leaves any existing
                                    // stereo entry untouched.
                                    if (spropStereo != null) {
                                        keyValues["stereo"] = JsonPrimitive(if (spropStereo > 0) 1 else 0)
                                    }
                                }
                            }

                            // Rebuilds the config as key=value pairs joined by ";", e.g.
                            // minptime=10 and useinbandfec=1 plus stereo=1 become
                            // "minptime=10;useinbandfec=1;stereo=1"; content writes the raw text
                            // without JSON quotes.
                            fmtp.config = ""
                            for (k in keyValues.keys) {
                                if (fmtp.config.isNotEmpty()) {
                                    fmtp.config = fmtp.config + ";"
                                }
                                fmtp.config = fmtp.config + "$k=${keyValues[k]?.content}"
                            }
                        }
                    }


                }


            }
        }


        /**
         * Chooses the first section with a non-empty ICE ufrag and a non-zero port; port 0 marks a
         * disabled section in SDP. If none qualifies, a plain Exception is thrown.
         */
        fun toDtlsParameters(sdpObject: CloseProducerRequest): DtlsParameters {
            val mediaObject = sdpObject.media.firstOrNull() { track ->
                track.iceUfrag?.isNotEmpty() == true && ((track.port ?: 0) != 0)
            } ?: throw Exception("No active media section found")

            // The section's fingerprint takes precedence over the session-level one, and
            // requireNotNull throws if both are absent.
            val connection = requireNotNull(mediaObject.fingerprint ?: sdpObject.fingerprint)

            // active maps to client and passive to server; actpass, a missing setup or any other
            // value stays auto.
            var role = DtlsRole.auto
            when (mediaObject.setup) {
                "active" -> role = DtlsRole.client
                "passive" -> role = DtlsRole.server
                "actpass" -> role = DtlsRole.auto
            }

            return DtlsParameters(
                role,
                listOf(
                    DtlsFingerprint(
                        algorithm = connection.type,
                        value = connection.hash
                    )
                )
            )
        }

        /**
         * Only the first audio and the first video section are read, and sections of any other
         * type are skipped.
         */
        fun toRtpParameters(sdpObject: CloseProducerRequest): RtpCapabilities {
            val codecs = mutableMapOf<Int, LocalRtpCodecParameters>()

            val headerExtensions = mutableListOf<RtpHeaderExtension>()
            var videoAdded = false
            var audioAdded = false

            for (mediaObject in sdpObject.media) {
                val mediaType = requireNotNull(mediaObject.type)
                if (mediaType == "audio") {
                    if (audioAdded) {
                        continue
                    }
                    audioAdded = true
                } else if (mediaType == "video") {
                    if (videoAdded) {
                        continue
                    }
                    videoAdded = true
                } else {
                    continue
                }

                // A section with no rtp list throws instead of contributing no codecs.
                for (rtpCodec in requireNotNull(mediaObject.rtp)) {

                    // For example, "opus/48000/2" in an audio section gives mimeType "audio/opus",
                    // clock rate 48000 and two channels.
                    val localRtpCodecParameters = LocalRtpCodecParameters(
                        kind = MediaType.fromName(mediaType),
                        mimeType = "$mediaType/${rtpCodec.codec}",
                        preferredPayloadType = rtpCodec.payload,
                        clockRate = rtpCodec.rate,
                        numChannels = rtpCodec.encoding,
                        parameters = mutableMapOf(),
                        rtcpFeedback = mutableListOf()
                    )

                    // Codecs are keyed by payload type, so a repeated payload replaces the earlier
                    // entry while keeping its first position in the returned list.
                    codecs[requireNotNull(localRtpCodecParameters.preferredPayloadType)] =
                        localRtpCodecParameters
                }

                val fmtps = mediaObject.fmtp ?: listOf()
                for (codecParamFmtp in fmtps) {
                    val params = SdpUtils.parser.parseParams(
                        codecParamFmtp.config
                    ).toMutableMap()
                    // fmtp and rtcp-fb lines for payload types with no collected codec are
                    // ignored.
                    val codec = codecs[codecParamFmtp.payload]

                    if (codec != null) {

                        // The profile-level-id value is rebuilt as a string primitive from its
                        // content, so it stays text whatever type the parser gave it.
                        if (params["profile-level-id"] != null) {
                            params["profile-level-id"] =
                                JsonPrimitive(params["profile-level-id"]!!.content)
                        }

                        // Parameters are replaced, not merged, so a later fmtp line for the same
                        // payload wins.
                        codec.parameters = params
                    }
                }

                for (codecParamFb in mediaObject.rtcpFb ?: listOf()) {
                    val codec = codecs[codecParamFb.payload]
                    if (codec != null) {
                        codec.rtcpFeedback.add(app.support.RtcpFeedback(codecParamFb.type, codecParamFb.subtype))
                    }
                }

                for (ext in mediaObject.ext ?: listOf()) {
                    val direction = ext.direction
                    // Only extensions without a direction are kept, and entries are not
                    // deduplicated across the audio and video sections.
                    if (direction.isNullOrEmpty()) {
                        headerExtensions.add(
                            RtpHeaderExtension(
                                kind = MediaType.fromName(mediaType), uri = ext.uri, localId = ext.value
                            )
                        )
                    }
                }
            }

            return RtpCapabilities(codecs.values.toMutableList(), headerExtensions)
        }

        /**
         * Returns the value of the first SSRC attribute named cname across all SSRC lines, or an
         * empty string when there is none or the list is null.
         */
        fun getCname(offerMediaObject: Track): String {
            val attr = offerMediaObject.ssrcs ?: mutableListOf()
            val cname = attr.find { it.attribute == "cname" } ?: SsrcAttribute(value = "")
            return cname.value
        }

    }

}
