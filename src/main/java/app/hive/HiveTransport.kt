package app.hive

import app.support.TextSink
import hive.ConsumerOptions
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withTimeout
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import minemex.SessionBase
import minemex.TrackBinding
import minemex.TransceiverConfig
import webrtc.MediaTrackBase
import webrtc.OfferOptions
import webrtc.ProducerResponse
import webrtc.SessionDescription
import webrtc.TrackEvent
import webrtc.TransportDirection

/**
 * One peer connection in one direction, through its session handler. What the server must say is
 * asked for on [events]: the transport emits "connect", "produce", "consume" or "consumePeer" and
 * waits for the matching "return…" event. The handler's connection states, ICE events and
 * data-channel messages (chunks joined into one DCMessage, as "parsedMessage") go out on [events]
 * too, under names without the handler's "@".
 */
internal class HiveTransport(
    private val config: TransportConfig,
    private val coroutineScope: CoroutineScope,
    internal val logger: TextSink,
) {
    /** The server's id for this transport; set once the server has answered "connect". */
    var id: String? = null
        private set

    /** The id the sdk generated for this transport. */
    val clientId: String? = config.transportId

    val direction: TransportDirection = config.direction

    /** Buffered, so a reply emitted from inside a collector of this flow does not wait on itself. */
    val events = MutableSharedFlow<HiveEvent>(extraBufferCapacity = EVENT_BUFFER)

    /** Remote offers to answer through the signalling server. */
    val observer = MutableSharedFlow<SessionDescription>(extraBufferCapacity = EVENT_BUFFER)

    internal val handler: SessionBase = config.handlerFactory!!()
    internal val iceConnected = CompletableDeferred<Boolean>()
    internal val consumers: MutableMap<String, HiveConsumer> = ConcurrentHashMap()
    internal var pendingCount = 0

    private val producers = ConcurrentHashMap<String, HiveProducer>()
    /** One request at a time, so each reply goes to its own request. */
    private val requestMutex = Mutex()
    /** One new sending track at a time, so each offer gets its own answer. */
    private val produceMutex = Mutex()
    /** Consumers waiting for their track, and tracks that came before their consumer, by track id. */
    private val waitingConsumers = mutableMapOf<String, ConsumerCreationHandler>()
    private val waitingTracks = mutableMapOf<String, MediaTrackInfo>()
    /** Pieces of chunked data-channel messages, by message id. */
    private val chunks = mutableMapOf<String, Array<String?>>()

    var closed = false
        private set

    val isClosed: Boolean get() = closed

    var isConnected = false
        private set

    init {
        // Both collectors subscribe before the constructor returns, so no event is missed.
        coroutineScope.launch(start = CoroutineStart.UNDISPATCHED) { InitCollector(this@HiveTransport)(coroutineScope) }
        coroutineScope.launch(start = CoroutineStart.UNDISPATCHED) { handler.events.collect { onHandlerEvent(it) } }
    }

    fun updateId(id: String) {
        this.id = id
    }

    fun getTransportEvents(): MutableSharedFlow<HiveEvent> = events

    fun getCoroutineScope(): CoroutineScope = coroutineScope

    /** Sets up the handler, sends its offer to the server and applies the server's answer. */
    suspend fun connect() {
        logger.accept("DyteMediaClient: HiveTransport: connect() $direction")
        handler.init(
            TransceiverConfig(direction, config.iceServers, config.rtpCapabilities, config.metadata, OnTrackReference(this)::invoke)
        )
        val offer = handler.connect()
        val answer = request("connect", offer.offerSdp, ConnectAnswer()::invoke) as SessionDescription
        offer.callback(answer)
    }

    /** Throws when ICE fails or the transport closes before it connects. */
    suspend fun awaitConnected() {
        if (!iceConnected.await()) throw IllegalStateException("Transport $direction not connected")
    }

    suspend fun produce(params: ProducerParams2): HiveProducer = produceMutex.withLock {
        val track = params.track!!
        val disableTrackOnPause = params.disableTrackOnPause ?: true
        val offer = handler.send(TrackBinding(track, params.stream, params.encodings, params.settings))
        val reply = request(
            "produce",
            mapOf(
                "offer" to offer.offer,
                "kind" to track.kind,
                "paused" to (disableTrackOnPause && !track.isEnabled),
                "appData" to params.metadata,
            ),
        ) { it.eventName == "returnProduce" } as Map<*, *>
        val mid = offer.callback(reply["answer"] as SessionDescription)
        val producer = HiveProducer(
            HiveProducerOptions(
                producerId = reply["producerId"] as String,
                sessionId = mid,
                signaling = handler,
                track = track,
                manageTrack = disableTrackOnPause,
                stopTrackOnClose = params.stopTracks ?: true,
                notifyServer = params.zeroRtpOnPause ?: false,
                metadata = params.metadata ?: emptyMap(),
                bitrate = null,
            ),
            coroutineScope,
            logger,
        )
        producers[producer.producerId] = producer
        producer
    }

    /** The deferred completes once the consumer's track has arrived. */
    suspend fun consume(options: ConsumerOptions): CompletableDeferred<HiveConsumer> {
        val data = request(
            "consume",
            mapOf("producerId" to options.producerId, "producingPeerId" to options.producingPeerId),
            ConsumeAnswer()::invoke,
        ) as ConsumerData
        return awaitTrack(data)
    }

    /** One deferred for each producer of the peer. */
    suspend fun consumePeer(peerId: String, appData: Map<String, Any?>): List<CompletableDeferred<HiveConsumer>> {
        val data = request("consumePeer", peerId, ConsumePeerMap()::invoke) as Map<*, *>
        return data.values.map { awaitTrack(it as ConsumerData) }
    }

    /** Waits once more for the tracks of consumers whose tracks did not come in time. */
    fun retryConsumers(failures: List<ConsumerCreationException>): List<CompletableDeferred<HiveConsumer>> =
        failures.map { awaitTrack(it.options) }

    /** Applies a remote offer and returns the local answer. */
    suspend fun handleOffer(offer: SessionDescription): SessionDescription {
        val pc = handler.peerConnection
        pc.setRemoteDescription(offer)
        val answer = pc.createAnswer(OfferOptions())
        pc.setLocalDescription(answer)
        return answer
    }

    suspend fun getTransportStats(): ProducerResponse? = if (closed) null else handler.getStats()

    /** Producers and consumers close with the transport, after the "close" event is out. */
    suspend fun close() {
        if (closed) return
        logger.accept("DyteMediaClient: HiveTransport: close() $direction id = $id")
        closed = true
        isConnected = false
        events.emit(HiveEvent("close"))
        handler.close()
        producers.values.forEach { it.close("transport closed") }
        consumers.values.toList().forEach { it.close("transport closed") }
    }

    /**
     * Sends [data] as the event [name] and returns the data of the first event [isReply] takes.
     * Without a reply within REQUEST_TIMEOUT_MS it throws TimeoutCancellationException.
     */
    private suspend fun request(name: String, data: Any?, isReply: suspend (HiveEvent) -> Boolean): Any? =
        requestMutex.withLock {
            coroutineScope {
                val reply = async(start = CoroutineStart.UNDISPATCHED) {
                    withTimeout(REQUEST_TIMEOUT_MS) { events.first { isReply(it) } }
                }
                events.emit(HiveEvent(name, data))
                reply.await().data
            }
        }

    /**
     * The consumer is made when its track arrives (at once if it came first). Without a track
     * within CONSUMER_TIMEOUT_MS the deferred fails with a retryable ConsumerCreationException.
     */
    private fun awaitTrack(data: ConsumerData): CompletableDeferred<HiveConsumer> {
        val deferred = CompletableDeferred<HiveConsumer>()
        val failure = ConsumerCreationException(data)
        val timeout = coroutineScope.launch {
            delay(CONSUMER_TIMEOUT_MS)
            synchronized(waitingConsumers) { waitingConsumers.remove(data.trackId) }
            failure.retryable = true
            deferred.completeExceptionally(failure)
        }
        val creation = ConsumerCreationHandler(timeout, deferred, failure, this, data)
        val track = synchronized(waitingConsumers) {
            waitingTracks.remove(data.trackId).also { if (it == null) waitingConsumers[data.trackId] = creation }
        }
        if (track != null) coroutineScope.launch { creation(track) }
        return deferred
    }

    /** A remote track goes to the consumer waiting for its id (or mid), or waits for it. */
    internal suspend fun onTrack(event: TrackEvent) {
        val info = MediaTrackInfo(event.mid, event.receiver, event.track, event.transceiver)
        val trackId = event.track?.id ?: event.mid
        val creation = synchronized(waitingConsumers) {
            (waitingConsumers.remove(trackId) ?: waitingConsumers.remove(event.mid))
                .also { if (it == null) waitingTracks[trackId] = info }
        }
        creation?.invoke(info)
    }

    private suspend fun onHandlerEvent(event: HiveEvent) {
        when (event.eventName) {
            "@connectionstatechange" -> {
                val state = event.data as ConnectionState
                isConnected = state == ConnectionState.Connected
                events.emit(HiveEvent("connectionstatechange", state))
                when (state) {
                    ConnectionState.Connected -> events.emit(HiveEvent("connected"))
                    ConnectionState.Failed, ConnectionState.Disconnected, ConnectionState.Closed ->
                        events.emit(HiveEvent("disconnect"))
                    else -> Unit
                }
            }

            "datachannel" -> {
                val data = event.data as Map<*, *>
                val message = parseMessage(data["message"] as String) ?: return
                events.emit(HiveEvent("datachannel", mapOf("channel" to data["channel"], "parsedMessage" to message)))
            }

            else -> events.emit(HiveEvent(event.eventName.removePrefix("@"), event.data))
        }
    }

    /**
     * A DCMessage, or a DCMessageChunked piece of one: pieces are kept until all [count] of their
     * id are in, then joined in chunkIndex order. Null while pieces are missing or for text that
     * is no message.
     */
    private fun parseMessage(text: String): DCMessage? = try {
        val element = json.parseToJsonElement(text).jsonObject
        if (!element.containsKey("chunkIndex")) {
            json.decodeFromJsonElement(DCMessage.serializer(), element)
        } else {
            val chunk = json.decodeFromJsonElement(DCMessageChunked.serializer(), element)
            val pieces = chunks.getOrPut(chunk.id) { arrayOfNulls(chunk.count) }
            pieces[chunk.chunkIndex] = chunk.chunk
            if (pieces.any { it == null }) {
                null
            } else {
                chunks.remove(chunk.id)
                json.decodeFromString(DCMessage.serializer(), pieces.joinToString(""))
            }
        }
    } catch (e: Exception) {
        logger.report("DyteMediaClient: HiveTransport: unreadable datachannel message: $e")
        null
    }

    private companion object {
        const val EVENT_BUFFER = 64
        const val CONSUMER_TIMEOUT_MS = 10_000L
        const val REQUEST_TIMEOUT_MS = 30_000L
        val json = Json { ignoreUnknownKeys = true }
    }
}

internal fun getWebRtcClientFor(transport: HiveTransport): SessionBase = transport.handler

internal fun getConsumersFor(transport: HiveTransport): MutableMap<String, HiveConsumer> = transport.consumers

internal fun getPendingCount(transport: HiveTransport): Int = transport.pendingCount

internal fun setPendingCount(transport: HiveTransport, count: Int) {
    transport.pendingCount = count
}

/** Drops the consumer from the transport once it closes. */
internal fun handleConsumerFor(transport: HiveTransport, consumer: HiveConsumer, scope: CoroutineScope) {
    scope.launch(start = CoroutineStart.UNDISPATCHED) {
        consumer.events.first { HandleConsumer()(it) }
        transport.consumers.remove(consumer.id)
        transport.pendingCount--
    }
}

internal fun getLogger(transport: HiveTransport): TextSink = transport.logger

/** The first payload type of the track's media section in the local description, if there is one. */
internal fun findPayloadTypeFor(transport: HiveTransport, track: MediaTrackBase): Int? {
    val mid = transport.handler.tracks.entries.firstOrNull { it.value.transceiver.track === track }?.key ?: return null
    val sdp = transport.handler.peerConnection.localDescription?.sdp ?: return null
    var mLine: String? = null
    for (line in sdp.lines()) {
        if (line.startsWith("m=")) mLine = line
        if (line.trim() == "a=mid:$mid") return mLine?.split(" ")?.getOrNull(3)?.toIntOrNull()
    }
    return null
}

internal fun getIceConnectedFor(transport: HiveTransport): CompletableDeferred<Boolean> = transport.iceConnected

internal suspend fun onTrackFor(transport: HiveTransport, event: TrackEvent) = transport.onTrack(event)
