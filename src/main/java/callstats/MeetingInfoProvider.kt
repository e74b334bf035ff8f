package callstats

/**
 * The stats of one processStats call. The stream maps are keyed by stat id; the id lists say
 * which streams belong to each producer or consumer.
 */
class MeetingInfoProvider {
    val consumerStreamIds: MutableMap<String, ConsumerStreamIds> = mutableMapOf()
    val producerStreamIds: MutableMap<String, ProducerStreamIds> = mutableMapOf()
    val videoInboundStats: MutableMap<String, FlutterNotifier> = mutableMapOf()
    val audioInboundStats: MutableMap<String, OfferMediaObject> = mutableMapOf()
    val videoOutboundStats: MutableMap<String, KickPeerResponse> = mutableMapOf()
    val audioOutboundStats: MutableMap<String, KickPeerRequest> = mutableMapOf()
    /** Keyed by the localId of the outbound-rtp stat each one describes. */
    val remoteInboundStats: MutableMap<String, LeaveRoomRequest> = mutableMapOf()
    var transportStats: LeaveRoomResponse? = null
    var candidatePair: HiveController? = null
    var isConsumerStatsMissing = false
    var isProducerStatsMissing = false
}
