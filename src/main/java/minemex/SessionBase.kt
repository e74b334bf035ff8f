package minemex

import app.hive.HiveEvent
import kotlinx.coroutines.flow.MutableSharedFlow
import webrtc.MediaTrackBase
import webrtc.ProducerResponse
import webrtc.RtpReceiver
import webrtc.RtpTransceiver
import webrtc.ToggleProducerRequest

/**
 * A session handler: one peer connection working in one direction. [tracks] and [dataChannels]
 * hold the transceivers and receivers by mid, and handler events go out on [events].
 */
abstract class SessionBase {
    abstract val sessionId: String

    abstract val peerConnection: ToggleProducerRequest

    val tracks: MutableMap<String, RtpTransceiver> = mutableMapOf()

    val dataChannels: MutableMap<String, RtpReceiver> = mutableMapOf()

    abstract val events: MutableSharedFlow<HiveEvent>

    abstract suspend fun createOffer(localId: String): ProducerResponse

    abstract suspend fun createAnswer(localId: String): ProducerResponse

    abstract suspend fun addTrack(localId: String, track: MediaTrackBase?)

    abstract suspend fun stopSending(localId: String): SdpOfferHandler

    abstract fun close()

    abstract suspend fun connect(): SdpOfferHandler

    abstract suspend fun getStats(): ProducerResponse

    abstract suspend fun init(config: TransceiverConfig)

    abstract suspend fun send(binding: TrackBinding): TimedOfferHandler
}
