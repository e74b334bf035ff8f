/*
 * Wraps one handler that runs with the stored TransportConfig on the first produce or consume.
 * Handler events are collected from construction: @connect goes to events and to the listener's
 * onConnect, and @connectionstatechange updates connectionState and goes to events and onEvent.
 * produce has the handler set up sending, then asks the listener for the server's producer id.
 * Each Producer or Consumer is tracked until its @close, which stops sending or receiving on the
 * handler. The started lock orders the handler's run, those stops and close.
 */
package io.evbenor.media

import app.support.LocalRtpParameters
import app.support.MediaType
import app.support.TextSink
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import java.util.concurrent.ConcurrentHashMap
import media.handlers.ProducerInfo
import media.handlers.ProducerOptions
import media.handlers.SignalingChannel
import media.handlers.TransportConfig
import webrtc.IceServer
import webrtc.ProducerResponse

/**
 * A send or receive transport of a Device: one peer connection, run by its handler, that produces
 * local tracks or consumes remote producers. The listener answers the transport's requests to the
 * server: connect (with the local DTLS parameters) and, on a send transport, produce (returning
 * the server's producer id). events carries "connect" and "connectionstatechange".
 */
class Transport internal constructor(
    internal val direction: TransportDirection,
    val id: String,
    iceParameters: IceParameters,
    iceCandidates: List<IceCandidate>,
    dtlsParameters: DtlsParameters,
    sctpParameters: SctpParameters?,
    iceServers: List<IceServer>,
    iceTransportPolicy: webrtc.ProducerOptions?,
    private val additionalSettings: MutableMap<String, Any>,
    proprietaryConstraints: Map<String, Any>,
    val appData: Map<String, Any>,
    extendedRtpCapabilities: ExtendedRtpCapabilities?,
    private val canProduceByKind: MediaEnabledFlags,
    private val onError: ((Any) -> Unit)?,
    private val onEvent: ((Any, Any) -> Unit)?,
    private val logger: TextSink,
) {
    /**
     * onProduce throws by default, so a receive transport's listener need not answer it, while a
     * send transport without one fails every produce.
     */
    interface Listener {
        suspend fun onConnect(transport: Transport, dtlsParameters: DtlsParameters)

        suspend fun onProduce(transport: Transport, kind: MediaType, rtpParameters: LocalRtpParameters, appData: Map<String, Any>): String =
            throw Exception("produce is not answered")
    }

    var listener: Listener? = null

    /**
     * Replays nothing, so only collectors subscribed at emit time see an event.
     */
    val events = MutableSharedFlow<SessionOptions>()

    /**
     * Set only by close and never reset; later produce and consume calls fail in handler().
     */
    var closed = false
        private set

    var connectionState = "new"
        private set

    private val handler = SignalingChannel.create(logger)
    private val config = TransportConfig(
        direction, iceParameters, iceCandidates, dtlsParameters, sctpParameters, iceServers, null,
        iceTransportPolicy, proprietaryConstraints, extendedRtpCapabilities
    )
    /**
     * SupervisorJob keeps one failing collector from cancelling the others; close cancels them
     * all.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
    /**
     * Guards running and closed, so the handler runs once and no stop reaches it after close.
     */
    private val started = Mutex()
    private var running = false
    private val producers = ConcurrentHashMap<String, Producer>()
    private val consumers = ConcurrentHashMap<String, Consumer>()

    init {
        // Started undispatched, so the collector is subscribed before the constructor returns.
        scope.launch(start = CoroutineStart.UNDISPATCHED) {
            handler.events.collect { event ->
                try {
                    when (event.label) {
                        "@connect" -> {
                            // A missing or mistyped extra throws here; the catch below logs it and
                            // passes it to onError.
                            val dtls = event.extras?.get("dtlsParameters") as DtlsParameters
                            events.emit(SessionOptions("connect", mapOf("dtlsParameters" to dtls)))
                            requireNotNull(listener) { "no listener to connect" }.onConnect(this@Transport, dtls)
                        }
                        "@connectionstatechange" -> {
                            connectionState = event.extras?.get("state") as String
                            events.emit(SessionOptions("connectionstatechange", mapOf("state" to connectionState)))
                            onEvent?.invoke("connectionstatechange", connectionState)
                        }
                    }
                } catch (e: Exception) {
                    logger.report("DyteMediaClient | Transport ${event.label} failed: ${e.message}")
                    onError?.invoke(e)
                }
            }
        }
    }

    /** The handler, run with this transport's parameters on first use. */
    private suspend fun handler(): SignalingChannel = started.withLock {
        if (closed) throw Exception("closed")
        if (!running) {
            handler.run(config)
            running = true
        }
        handler
    }

    suspend fun produce(config: ProducerConfig): Producer {
        // Checks come in order: direction, whether the kind may be produced, then the listener,
        // all before the handler is touched.
        if (direction != TransportDirection.send) throw Exception("not a sending transport")
        val kind = MediaType.fromName(config.track.kind.name)
        if (!canProduceByKind.isEnabledFor(kind)) throw Exception("cannot produce ${config.track.kind}")
        val listener = requireNotNull(listener) { "no listener to produce" }
        val sent = handler().send(ProducerOptions(config.track, config.encodings, config.settings, null, config.stream))
        val producerId = try {
            listener.onProduce(this, kind, sent.rtpParameters, config.appData)
        } catch (e: Exception) {
            // If the server gives no producer id, local sending is stopped again, unless the
            // transport closed meanwhile, and the error is rethrown.
            started.withLock { if (!closed) handler.stopSending(sent.localId, null) }
            throw e
        }
        // Without extra options: stop tracks on close, disable on pause, keep sending RTP on
        // pause.
        val extra = config.extra ?: ProducerExtraOptions()
        val producer = Producer(
            producerId, sent.localId, rtpSender = sent.consumer, track = config.track, rtpParameters = sent.rtpParameters,
            stopTracks = extra.stopTracks, disableTrackOnPause = extra.disableTrackOnPause,
            zeroRtpOnPause = extra.zeroRtpOnPause, appData = config.appData, stream = config.stream,
            source = config.source, logger = logger, handler = handler
        )
        producers[producerId] = producer
        // On the producer's @close, the entry is dropped and the handler stops sending, passing
        // the close's "reason".
        scope.launch(start = CoroutineStart.UNDISPATCHED) {
            producer.events.collect {
                if (it.name == "@close") {
                    producers.remove(producerId)
                    started.withLock { if (!closed) handler.stopSending(sent.localId, it.map["reason"] as String?) }
                }
            }
        }
        return producer
    }

    suspend fun consume(info: ConsumerInfo): Consumer {
        if (direction != TransportDirection.recv) throw Exception("not a receiving transport")
        // Receiving starts with the remote producer's RTP parameters; the handler returns the
        // local track and stream.
        val received = handler().receive(ProducerInfo(info.id, info.kind, info.rtpParameters))
        val consumer = Consumer(
            info.id, received.localId, info.producerId, rtpReceiver = received.trackInfo, track = received.track,
            rtpParameters = info.rtpParameters, appData = info.appData, stream = received.stream,
            peerID = info.peerId, logger = logger, handler = handler
        )
        consumers[info.id] = consumer
        // On the consumer's @close, the entry is dropped and the handler stops receiving.
        scope.launch(start = CoroutineStart.UNDISPATCHED) {
            consumer.events.collect {
                if (it.label == "@close") {
                    consumers.remove(info.id)
                    started.withLock { if (!closed) handler.stopReceiving(received.localId) }
                }
            }
        }
        return consumer
    }

    /** The peer connection's stats reports. */
    suspend fun getStats(): List<ProducerResponse> = if (running) handler.getTransportStats() else emptyList()

    suspend fun close() {
        // Under the lock, so a producer or consumer close renegotiating (see produce, consume) ends before the peer connection closes.
        started.withLock { if (closed) return; closed = true }
        logger.accept("DyteMediaClient | Transport close()")
        handler.close()
        // Lists are copied, since producers and consumers may remove themselves while being told
        // of the close.
        producers.values.toList().forEach { it.transportClosed() }
        consumers.values.toList().forEach { it.onTransportClosed() }
        producers.clear()
        consumers.clear()
        // Cancelling the scope also ends the handler-event collector and every @close watcher.
        scope.cancel()
    }
}
