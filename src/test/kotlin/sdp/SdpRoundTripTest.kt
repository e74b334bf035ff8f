/*
 * Builds an offer from one peer connection with a send-only audio transceiver, a send-only video
 * transceiver and a data channel, then checks that SdpUtils.parse and SdpUtils.serialize give back
 * equivalent text. offer() drives the factory and peer connection and takes the SDP from the
 * SdpObserver callback. sections() groups the lines by media section, so the final comparison
 * ignores line order inside a group but still requires the sections in the same order.
 */
package sdp

import io.webrtc.DataChannel
import io.webrtc.DefaultVideoDecoderFactory
import io.webrtc.DefaultVideoEncoderFactory
import io.webrtc.IceCandidate
import io.webrtc.MediaConstraints
import io.webrtc.MediaStream
import io.webrtc.PeerConnection
import io.webrtc.PeerConnectionFactory
import io.webrtc.RtpReceiver
import io.webrtc.RtpTransceiver
import io.webrtc.RtpTransceiver.RtpTransceiverDirection
import io.webrtc.SdpObserver
import io.webrtc.SessionDescription
import org.junit.Assert.assertEquals
import org.junit.Test

/** SDP text to the session model and back, on an offer the io.webrtc stand-in writes. */
class SdpRoundTripTest {
    /**
     * The text is read from the captured variable right after createOffer returns, so the result
     * holds the offer only if onCreateSuccess has already run by then. A creation failure throws
     * AssertionError from the callback instead.
     */
    private fun offer(): String {
        val factory = PeerConnectionFactory.builder()
            .setVideoEncoderFactory(DefaultVideoEncoderFactory(null, true, true))
            .setVideoDecoderFactory(DefaultVideoDecoderFactory(null))
            .createPeerConnectionFactory()
        // Every observer callback is a no-op because the test reads only the offer. The !! turns a
        // null peer connection into an immediate test failure.
        val pc = factory.createPeerConnection(PeerConnection.RTCConfiguration(emptyList()), object : PeerConnection.Observer {
            override fun onIceConnectionChange(newState: PeerConnection.IceConnectionState) {}
            override fun onIceGatheringChange(newState: PeerConnection.IceGatheringState) {}
            override fun onIceCandidate(candidate: IceCandidate) {}
            override fun onDataChannel(dataChannel: DataChannel) {}
            override fun onRenegotiationNeeded() {}
            override fun onAddTrack(receiver: RtpReceiver, mediaStreams: Array<MediaStream>) {}
        })!!
        val audio = factory.createAudioTrack("mic", factory.createAudioSource(MediaConstraints()))
        val video = factory.createVideoTrack("cam", factory.createVideoSource(false))
        // Both transceivers send only and share the stream id "stream". This call and the next add
        // the audio and video m-sections in that order.
        pc.addTransceiver(audio, RtpTransceiver.RtpTransceiverInit(RtpTransceiverDirection.SEND_ONLY, listOf("stream"), emptyList()))
        pc.addTransceiver(video, RtpTransceiver.RtpTransceiverInit(RtpTransceiverDirection.SEND_ONLY, listOf("stream"), emptyList()))
        // The data channel adds the application m-section that the assertion on media types
        // expects third.
        pc.createDataChannel("chat", DataChannel.Init())
        var sdp = ""
        pc.createOffer(object : SdpObserver {
            override fun onCreateSuccess(sdp0: SessionDescription) { sdp = sdp0.description }
            override fun onSetSuccess() {}
            override fun onCreateFailure(error: String) = throw AssertionError(error)
            override fun onSetFailure(error: String) {}
        }, MediaConstraints())
        return sdp
    }

    /** The session lines, then each media section's lines, each group in sorted order. */
    private fun sections(sdp: String): List<List<String>> {
        // The first group collects the session-level lines that come before any m= line. For
        // example, "v=0", "o=x", "m=audio 9", "a=b" becomes [[o=x, v=0], [a=b, m=audio 9]].
        val groups = mutableListOf(mutableListOf<String>())
        // Empty pieces are dropped, so the trailing CRLF at the end of SDP text adds no blank
        // line.
        sdp.split("\r\n").filter { it.isNotEmpty() }.forEach {
            if (it.startsWith("m=")) groups.add(mutableListOf())
            groups.last().add(it)
        }
        // Sorting inside each group lets attributes come back in any order. Moving a line to
        // another section, or reordering sections, still fails.
        return groups.map { it.sorted() }
    }

    @Test
    fun anOfferWithAudioVideoAndDataSurvivesParseAndSerialise() {
        val offer = offer()
        val session = SdpUtils.parse(offer)

        // The parsed model must keep the three m-sections in offer order.
        assertEquals(listOf("audio", "video", "application"), session.media.map { it.type })
        // The original and the re-serialised text are compared as grouped, sorted sections rather
        // than byte for byte.
        assertEquals(sections(offer), sections(SdpUtils.serialize(session)))
    }
}
