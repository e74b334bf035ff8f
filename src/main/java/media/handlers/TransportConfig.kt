package media.handlers

import io.evbenor.media.DtlsParameters
import io.evbenor.media.IceCandidate
import io.evbenor.media.IceParameters
import io.evbenor.media.SctpParameters
import io.evbenor.media.TransportDirection
import media.core.TransportRtpCapabilities
import webrtc.IceServer
import webrtc.PeerConfig

/**
 * sctpParameters, peerConfig and appData may be null; the lists and map may be empty.
 */
internal class TransportConfig(
    val direction: TransportDirection,
    val iceParameters: IceParameters,
    val iceCandidates: List<IceCandidate>,
    val dtlsParameters: DtlsParameters,
    val sctpParameters: SctpParameters?,
    private val iceServers: List<IceServer>,
    private val peerConfig: PeerConfig?,
    private val fallback: Any?,
    private val proprietaryConstraints: Map<String, Any>,
    val appData: TransportRtpCapabilities?,
) {
    /**
     * These getters return the stored references as given, with no copy.
     */
    fun getIceServers(): List<IceServer> = iceServers
    fun getPeerConfig(): PeerConfig? = peerConfig
    fun getProprietaryConstraints(): Map<String, Any> = proprietaryConstraints
}
