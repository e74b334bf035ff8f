package media.handlers

import app.support.RtpCapabilities
import app.support.TextSink
import flow.EventFlow
import flow.createEventFlow
import media.core.SctpCapabilities
import io.evbenor.media.SessionOptions
import webrtc.ProducerResponse

/**
 * Every operation suspends, so it must be called from a coroutine.
 */
internal abstract class SignalingChannel {
    /**
     * Created once per instance, so every collector of this handler shares one flow.
     */
    val events: EventFlow<SessionOptions> = createEventFlow()

    abstract suspend fun getTransportStats(): SctpCapabilities

    abstract suspend fun getProducer(transportId: String): ProducerResponse

    abstract suspend fun getConsumer(transportId: String): ProducerResponse

    abstract suspend fun getAllProducers(): List<ProducerResponse>

    abstract suspend fun createTransport(direction: ProducerInfo): LocalProducer

    abstract suspend fun connect()

    abstract suspend fun connectTransport(transportId: TrackInfo)

    abstract suspend fun produce(transport: TransportConfig)

    abstract suspend fun produceTrack(props: ProducerOptions): ConsumerInfo

    abstract suspend fun resumeConsumer(transportId: IndexedId)

    abstract suspend fun produceData(dataChannelParams: DataProducerInfo)

    abstract suspend fun closeConsumer(transportId: String)

    /**
     * Leaving out the second argument passes null.
     */
    abstract suspend fun stopSending(consumerId: String, rtpParameters: String? = null)

    abstract suspend fun getRtpCapabilities(): RtpCapabilities

    /**
     * The only implementation built here is UnifiedPlan; callers see just the abstract type.
     */
    companion object Factory {
        fun create(logger: TextSink): SignalingChannel {
            return UnifiedPlan(logger = logger)
        }
    }
}
