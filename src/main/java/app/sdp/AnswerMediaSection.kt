/*
 * Builds the answer-side media section for one offer section. Init copies the offer's mid, type
 * and protocol, flips the direction, and writes rtpmap, fmtp, rtcp-fb and extmap entries from the
 * answer parameters into the base class's media object, which setDtlsRole edits later.
 */
package app.sdp

import app.support.Direction
import app.support.LocalRtpParameters
import app.support.RtpCapabilities
import io.evbenor.media.DtlsParameters
import io.evbenor.media.DtlsRole
import io.evbenor.media.IceCandidate
import io.evbenor.media.IceParameters

/**
 * The remote answer's section for one local offer section: same mid, kind and protocol, the
 * opposite direction, the answer's codecs and the header extensions both sides list.
 */
class AnswerMediaSection(
    iceParameters: IceParameters,
    iceCandidates: List<IceCandidate>,
    dtlsParameters: DtlsParameters,
    planB: Boolean,
    offerMediaObject: Track,
    offerRtpParameters: LocalRtpParameters,
    answerRtpParameters: LocalRtpParameters,
    codecOptions: Map<String, Any>?,
    extMapAllowMixed: Boolean?,
    rtpCapabilities: RtpCapabilities?,
    isSender: Boolean
) : AbstractSdpMediaSection(iceParameters, iceCandidates, dtlsParameters, planB) {
    /**
     * This is declared above init on purpose: Kotlin runs initializers in order, so moving it
     * below init would leave media.mid null.
     */
    private var mid: String? = offerMediaObject.mid

    override fun getMid() = mid

    /**
     * This changes only this field; the media object's mid set in init stays as it was.
     */
    override fun setMid(mid: String?) {
        this.mid = mid
    }

    override fun setDtlsRole(role: DtlsRole) {
        // Maps the DTLS role to the a=setup value: the client side is active, the server side
        // passive, and auto actpass.
        getMediaObject().setup = when (role) {
            DtlsRole.client -> "active"
            DtlsRole.server -> "passive"
            DtlsRole.auto -> "actpass"
        }
    }

    init {
        val media = getMediaObject()
        media.mid = mid
        media.type = offerMediaObject.type
        media.protocol = offerMediaObject.protocol
        media.connection = Connection(version = 4, ip = "127.0.0.1")
        media.port = 7
        // sendonly and recvonly swap, sendrecv and inactive stay, and a null offer direction
        // becomes inactive.
        media.direction = when (offerMediaObject.direction) {
            Direction.SendOnly -> Direction.RecvOnly
            Direction.RecvOnly -> Direction.SendOnly
            else -> offerMediaObject.direction ?: Direction.Inactive
        }
        media.rtp = mutableListOf()
        media.fmtp = mutableListOf()
        media.rtcpFb = mutableListOf()
        for (codec in answerRtpParameters.codecs) {
            val pt = codec.payloadType!!
            val channels = codec.numChannels
            // The channel count is kept only above one, e.g. opus at 48000 with 2 channels gets 2,
            // while a mono codec gets null.
            media.rtp!!.add(RtpMap(pt, getCodecSubtype(codec), codec.clockRate, if (channels != null && channels > 1) channels else null))
            // Parameters {minptime=10, useinbandfec=1} give "minptime=10;useinbandfec=1"; an empty
            // map gives "" and no fmtp line.
            val config = codec.parameters.entries.joinToString(";") { "${it.key}=${it.value?.content}" }
            if (config.isNotEmpty()) media.fmtp!!.add(Fmtp(pt, config))
            codec.rtcpFeedback.forEach { media.rtcpFb!!.add(RtcpFb(pt, it.type!!, it.parameter?.ifEmpty { null })) }
        }
        media.payloads = answerRtpParameters.codecs.joinToString(" ") { it.payloadType.toString() }
        // Keeps an answer extension only if the offer lists its uri, and uses the answer's id; a
        // null offer list keeps none.
        media.ext = answerRtpParameters.headerExtension
            .filter { ext -> offerMediaObject.ext.orEmpty().any { it.uri == ext.uri } }
            .map { RtcpFeedback(value = it.id, uri = it.uri) }.toMutableList()
        media.rtcpMux = "rtcp-mux"
        media.rtcpRsize = "rtcp-rsize"
    }
}
