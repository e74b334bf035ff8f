/*
 * Declares the suspend operations a media handler offers: transport setup through run, sending and
 * receiving tracks, replacing a track, changing layers and encodings, querying stats and
 * capabilities, and close. The small holder classes of this package serve as their arguments and
 * results. Factory.create returns a UnifiedPlan built with the given logger.
 */
package media.handlers

import app.support.RtpCapabilities
import app.support.TextSink
import flow.EventFlow
import flow.createEventFlow
import io.evbenor.media.SctpCapabilities
import io.evbenor.media.SessionOptions
import webrtc.ProducerResponse

internal abstract class SignalingChannel {
    /**
     * Created once per instance when the channel is constructed, so every subclass shares this one
     * flow of SessionOptions.
     */
    val events: EventFlow<SessionOptions> = createEventFlow()

    abstract suspend fun getNativeSctpCapabilities(): SctpCapabilities

    abstract suspend fun getProducer(localId: String): ProducerResponse

    abstract suspend fun getConsumer(localId: String): ProducerResponse

    abstract suspend fun getTransportStats(): List<ProducerResponse>

    abstract suspend fun receive(producer: ProducerInfo): LocalProducer

    abstract suspend fun close()

    abstract suspend fun replaceTrack(track: TrackInfo)

    abstract suspend fun run(config: TransportConfig)

    abstract suspend fun send(options: ProducerOptions): ConsumerInfo

    abstract suspend fun setMaxSpatialLayer(indexed: IndexedId)

    abstract suspend fun setRtpEncodingParameters(params: DataProducerInfo)

    abstract suspend fun stopReceiving(localId: String)

    /**
     * The null default for reason is declared here, and Kotlin applies it to every override, which
     * may not redeclare it.
     */
    abstract suspend fun stopSending(localId: String, reason: String? = null)

    abstract suspend fun getNativeRtpCapabilities(): RtpCapabilities

    companion object Factory {
        fun create(logger: TextSink): SignalingChannel {
            return UnifiedPlan(logger = logger)
        }
    }
}
