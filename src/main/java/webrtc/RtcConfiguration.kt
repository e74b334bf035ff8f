package webrtc

enum class BundlePolicy { Balanced, MaxBundle, MaxCompat }

enum class RtcpMuxPolicy { Negotiate, Require }

enum class IceTransportPolicy { None, Relay, NoHost, All }

typealias ProducerOptions = IceTransportPolicy

class IceServer(
    val urls: List<String>,
    val username: String = "",
    val credential: String = "",
)

class RtcConfiguration(
    val bundlePolicy: BundlePolicy = BundlePolicy.Balanced,
    val iceServers: List<IceServer> = emptyList(),
    val iceTransportPolicy: IceTransportPolicy = IceTransportPolicy.All,
    val rtcpMuxPolicy: RtcpMuxPolicy = RtcpMuxPolicy.Require,
)

typealias PeerConnectionConfig = RtcConfiguration

typealias PeerConfig = RtcConfiguration

enum class IceConnectionState { New, Checking, Connected, Completed, Failed, Disconnected, Closed }

enum class IceGatheringState { New, Gathering, Complete }

enum class SdpType { Offer, Pranswer, Answer, Rollback }

data class SessionDescription(val type: SdpType, val sdp: String)

class IceCandidate(val sdpMid: String, val sdpMLineIndex: Int, val candidate: String)

/** Options for createOffer and createAnswer; none are set. */
class OfferOptions

typealias ProduceResponse = OfferOptions

/** One track event: the receiver, its track and streams, and the transceiver with its mid. */
typealias TrackEvent = RtpTransceiverInfo

class RtcStats(val timestampUs: Double, val type: String, val id: String, val fields: Map<String, Any?>)

/** A stats report: every stat by its id. */
class ProducerResponse(val timestampUs: Double, val stats: Map<String, RtcStats>)

/** The encoding values setRtpEncodingParameters applies. */
typealias DataChannelParams = RtpEncoding
