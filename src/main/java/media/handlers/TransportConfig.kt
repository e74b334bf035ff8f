/*
 * Carries what run needs to set up a transport. That covers the direction, the ICE and DTLS
 * parameters, optional SCTP parameters, ICE servers, an optional peer configuration and transport
 * policy, extra constraints, and optional extended RTP capabilities.
 */
package media.handlers

import io.evbenor.media.DtlsParameters
import io.evbenor.media.IceCandidate
import io.evbenor.media.IceParameters
import io.evbenor.media.SctpParameters
import io.evbenor.media.TransportDirection
import io.evbenor.media.ExtendedRtpCapabilities
import webrtc.IceServer
import webrtc.IceTransportPolicy
import webrtc.PeerConfig

/**
 * sctpParameters, peerConfig, iceTransportPolicy and rtpCapabilities may be null; the lists and map may be empty.
 */
internal class TransportConfig(
    val direction: TransportDirection,
    val iceParameters: IceParameters,
    val iceCandidates: List<IceCandidate>,
    val dtlsParameters: DtlsParameters,
    val sctpParameters: SctpParameters?,
    private val iceServers: List<IceServer>,
    private val peerConfig: PeerConfig?,
    val iceTransportPolicy: IceTransportPolicy?,
    private val proprietaryConstraints: Map<String, Any>,
    val rtpCapabilities: ExtendedRtpCapabilities?,
) {
    /**
     * The three private values are reachable only through these getters, which return the stored
     * references as given.
     */
    fun getIceServers(): List<IceServer> = iceServers
    fun getPeerConfig(): PeerConfig? = peerConfig
    fun getProprietaryConstraints(): Map<String, Any> = proprietaryConstraints
}
