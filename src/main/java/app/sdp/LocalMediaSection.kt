/*
 * Builds the SDP media section for the local side entirely in the init block, using ICE, DTLS and
 * optional SCTP parameters. The ICE, DTLS and sender values go to AbstractSdpMediaSection. The
 * init block writes the common lines first and then branches on kind. For audio and video, it
 * turns each codec of remoteMediaDescription into rtpmap, fmtp and rtcp-fb entries and adds ssrc
 * lines from the first encoding. For application, it writes SCTP data-channel attributes in one of
 * two forms chosen by reuseMid.
 */
package app.sdp

import app.support.Direction
import app.support.LocalRtpParameters
import io.evbenor.media.DtlsParameters
import io.evbenor.media.DtlsRole
import io.evbenor.media.IceCandidate
import io.evbenor.media.IceParameters
import io.evbenor.media.SctpCapabilities
import io.evbenor.media.SctpParameters

class LocalMediaSection(
    private val mIceParameters: IceParameters,
    private val iceCandidates: List<IceCandidate>,
    private val dtlsParameters: DtlsParameters,
    private val sctpParameters: SctpParameters? = null,
    ctpCapabilities: SctpCapabilities? = null,
    private val isSender: Boolean = false,
    private var mid: String?,
    private val kind: String,
    private val remoteMediaDescription: LocalRtpParameters? = null,
    private val sessionId: String? = null,
    private val sessionVersion: String? = null,
    private val reuseMid: Boolean = false
): AbstractSdpMediaSection (mIceParameters, iceCandidates, dtlsParameters, isSender) {
    /**
     * Copies isSender, so ssrc msid lines appear only for senders and the plain msid line only for
     * non-senders.
     */
    private val msidEnabled = isSender
    override fun getMid() = mid

    // The local section always offers "actpass", whatever role is requested.
    override fun setDtlsRole(role: DtlsRole) {
        getMediaObject().setSetup("actpass")
    }

    /**
     * Changes only the value getMid returns; the mid already written into the media object by init
     * stays as it was.
     */
    override fun setMid(
        mid: String?
    ) {
        this.mid = mid
    }

    /**
     * Runs once, after the superclass constructor, so every attribute is fixed at construction
     * time.
     */
    init{
        getMediaObject().setMid(this.getMid());
        getMediaObject().setKind(this.kind);
        getMediaObject().setConnection(Connection(version = 4, ip = "127.0.0.1"))

        // The protocol depends only on whether sctpParameters is given, not on kind.
        if(this.sctpParameters == null) {
            getMediaObject().setProtocol("UDP/TLS/RTP/SAVPF")
        } else {
            getMediaObject().setProtocol("UDP/DTLS/SCTP")
        }

        getMediaObject().setPort(7)

        when(kind) {
            "audio", "video" -> {
                getMediaObject().setDirection(Direction.fromSerialName("sendonly"))
                // These fresh empty lists let the codec loop below append through the non-null
                // getters.
                getMediaObject().setRtpMaps(arrayListOf())
                getMediaObject().setFmtps(arrayListOf())
                getMediaObject().setRtcpFbs(arrayListOf())

                if(!isSender) {
                    // The msid line is written only for non-senders; a missing stream id becomes "-".
                    getMediaObject().setMsid("${sessionId ?: "-"} $sessionVersion")
                }

                if (remoteMediaDescription != null) {
                    remoteMediaDescription.codecs.forEach{codec ->
                        val pt = codec.payloadType!!
                        val subtype = getCodecSubtype(codec)

                        val rtpMap = RtpMap(payload = pt, codec = subtype, rate = codec.clockRate as Int)
                        // The channel count goes into the rtpmap only when it exceeds 1, so a
                        // stereo codec gets 2 and a mono codec gets none.
                        if (codec.numChannels != null && codec.numChannels!! > 1) {
                            rtpMap.setNumChannels(codec.numChannels)
                        }

                        getMediaObject().getRtpMaps()!!.add(rtpMap)


                        // Joins the parameters in key order, so {a→1, b→2} gives "a=1;b=2". An
                        // empty map gives "" and no fmtp line.
                        val fmtpConfig = codec.parameters.keys.fold("") { p, k ->
                            val append = if (p.isNotEmpty()) "$p;" else ""
                            "$append$k=${codec.parameters[k]?.content}"
                        }
                        val formatConfig = Fmtp(payload = pt, config = fmtpConfig)

                        if(formatConfig.config.isNotEmpty()) {
                            getMediaObject().getFmtps()!!.add(formatConfig)
                        }

                        codec.rtcpFeedback.forEach{ fb ->
                            getMediaObject().getRtcpFbs()!!.add(RtcpFb(payload = pt, type = fb.type!!, subtype = fb.parameter?.ifEmpty { null }))
                        }
                    }
                }
                // Payload types are joined with spaces, so codecs 100 and 101 give "100 101".
                // Without a remote description, the value is null.
                getMediaObject().setPayloads(
                    remoteMediaDescription?.codecs?.joinToString(" ") { it.payloadType.toString() }
                )

                // header extension
                getMediaObject().setExtmaps(arrayListOf())
                remoteMediaDescription?.headerExtension?.forEach{ feedback ->
                    getMediaObject().getRtcpFeedbacks()!!.add(
                        app.sdp.RtcpFeedback(
                            value = feedback.id,
                            uri = feedback.uri
                        )
                    )
                }

                getMediaObject().setRtcpMux("rtcp-mux")
                getMediaObject().setRtcpRsize("rtcp-rsize")

                // Only the first encoding's ssrc is used, and first() throws when the encodings
                // list is empty.
                val encoding = remoteMediaDescription?.encodings?.first()
                val ssrc = if(encoding == null) null else encoding.ssrc


                getMediaObject().setRids(arrayListOf())
                getMediaObject().setSimulcast(arrayListOf())

                // A non-empty cname needs a non-null ssrc from the first encoding; otherwise the
                // `!!` below throws.
                if (remoteMediaDescription?.rtcp?.cname != null && remoteMediaDescription.rtcp?.cname?.isNotEmpty() == true) {
                    getMediaObject().getSsrcs()!!.add(
                        SsrcAttribute(
                            id = ssrc!!,
                            attribute = "cname",
                            value = remoteMediaDescription.rtcp!!.cname
                        )
                    )
                }

                // Senders also add an ssrc msid line with the stream and track ids.
                if(this.msidEnabled) {
                    // This uses the same "<sessionId or -> <sessionVersion>" text as the msid line
                    // for non-senders.
                    val msid = "${sessionId ?: "-"} $sessionVersion"
                    getMediaObject().getSsrcs()!!.add(
                        SsrcAttribute(
                            id = ssrc!!,
                            attribute = "msid",
                            value = "$msid"
                        )
                    )
                }
            }
            "application" -> {
                // With reuseMid set, the SCTP port is the payload and sits in one
                // DataChannelMedia, whose casts throw if sctpParameters is null. Without it, the
                // payload is "webrtc-datachannel", the port and size are set separately, and nulls
                // pass through.
                if(reuseMid) {
                    getMediaObject().setPayloads(sctpParameters?.port.toString())
                    getMediaObject().setDataChannel(
                        DataChannelMedia(
                            protocol = "webrtc-datachannel",
                            port = sctpParameters?.port as Int,
                            maxMessageSize = sctpParameters?.maxMessageSize as Int
                        )
                    )
                } else {
                    getMediaObject().setPayloads("webrtc-datachannel")
                    getMediaObject().setSctpPort(sctpParameters?.port)
                    getMediaObject().setMaxMessageSize(sctpParameters?.maxMessageSize)
                }
            }

            else -> {
            }
        }
    }
}
