/*
 * Collects call statistics for producer and consumer connections and sends them, along with
 * state-change and join events, through an EventHandler that is built on a shared authenticator.
 * Construction blocks while raw stats are fetched and passed to the observer, and only then are
 * the authenticator and event sender created. Producers and consumers are tracked by session id
 * both here and in CallStatsMeasurements, while the transports set separately are what each ping
 * event reads from. startPingStats launches a repeating job that builds one ping event from both
 * transports, and stopInterval cancels it. Most failures are logged or handed to the observer
 * instead of being thrown.
 */
package callstats

import app.auth.AuthPayload
import app.auth.Environment
import authentication.AuthClient
import authentication.Authenticator
import device.DeviceInfo
import events.EventData
import events.EventEntry
import events.EventHandler
import events.PeerMetaData
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import callstats3.CallStatsHolder
import observer.CallStatsObserver
import network.source.ConnectionSource
import network.source.DataSourceSelector
import network.source.StatsSource
import time.Schedulers
import webrtc.IceServer

internal class CallStats(enabled: Boolean, private val callStatsObserver: CallStatsObserver,
    private val env: Environment, private val coroutineScope: CoroutineScope) {

    /**
     * Read by sendPingStatsEvent on every tick; while null, the producer side is skipped.
     * disconnectProducer sets it back to null.
     */
    private var producerTransport: StatsSource? = null
    private var consumerTransport: StatsSource? = null
    /**
     * Holds the job from the most recent setInterval call; because it is lateinit, stopInterval
     * checks isInitialized before cancelling.
     */
    private lateinit var setIntervalHandler: Job
    /**
     * Keyed by sessionId, so registering a second source with the same id replaces the first; the
     * values are the fallback input when the producer stream maps come back null.
     */
    private val producers = mutableMapOf<String, ConnectionSource>()
    /**
     * Keyed by sessionId like producers; its values are used to rebuild consumer stream maps when
     * the registry returns none.
     */
    private val consumers = mutableMapOf<String, DataSourceSelector>()
    private val loggerFactory = CallStatsHolder(enabled)
    // This will always remain empty
    private var peers = emptyList<IceServer>()
    /**
     * Declared before init, so it already exists when init calls fetchRawStats.
     */
    private val streamRegistry = CallStatsMeasurements(loggerFactory, callStatsObserver, coroutineScope)
    private val logger = loggerFactory.logger
    private var authenticator: Authenticator
    private var eventSender: EventHandler

    init {
        // runBlocking holds the constructing thread until fetchRawStats finishes; any exception
        // falls back to a default CallStatsInfo, so the observer receives IP details either way
        // and construction still completes.
        callStatsObserver.setIpDetails(runBlocking {
            try {
                streamRegistry.fetchRawStats()
            } catch (e: Exception) {
                logger.logError("Failed to get callstats IPD")
                CallStatsInfo()
            }
        })
        // eventSender takes this authenticator, so the authenticator must be assigned first.
        authenticator = AuthClient(loggerFactory.logger, env)
        eventSender = EventHandler(authenticator, callStatsObserver, loggerFactory)
    }

    fun authenticate(authPayload: AuthPayload) {
        // Errors are only logged, so callers cannot tell from here whether authentication
        // succeeded.
        try {
            authenticator.authenticate(authPayload)
        } catch (e: Exception) {
            logger.logError("Exception while authenticating: $e")
        }
    }

    /**
     * Removes the consumer from both the local map and the registry mappings but leaves
     * consumerTransport set, unlike disconnectConsumer.
     */
    fun unregisterConsumer(consumer: DataSourceSelector) {
        consumers.remove(consumer.sessionId)
        streamRegistry.removeConsumerMappings(consumer)
    }

    fun unregisterProducer(producer: ConnectionSource) {
        producers.remove(producer.sessionId)
        streamRegistry.removeProducerMappings(producer)
    }

    fun setEnabled(enabled: Boolean) {
        try {
            // One timestamp is used both inside the entry and as the callEvent time, so the two
            // always match.
            val ts = Schedulers.timestamp()
            val eventEntry = if (enabled) {
                EventEntry.AudioOnEntry(ts, EventData.EmptyData)
            } else {
                EventEntry.AudioOffEntry(ts, EventData.EmptyData)
            }
            eventSender.callEvent(eventEntry, ts)
        } catch (e: Exception) {
            callStatsObserver.onError(e)
        }
    }

    fun setPingEnabled(enabled: Boolean) {
        try {
            // Follows the same pattern as setEnabled, but with video on and off entries.
            val ts = Schedulers.timestamp()
            val eventEntry = if (enabled) {
                EventEntry.VideoOnEntry(ts, EventData.EmptyData)
            } else {
                EventEntry.VideoOffEntry(ts, EventData.EmptyData)
            }
            eventSender.callEvent(eventEntry, ts)
        } catch (e: Exception) {
            callStatsObserver.onError(e)
        }
    }

    fun setProducerTransport(transport: StatsSource) {
        producerTransport = transport
    }

    suspend fun registerProducer(producer: ConnectionSource) {
        try {
            // The map is updated before the registry call, so if registerProducer throws, the
            // producer stays in the map and the exception is only logged.
            producers[producer.sessionId] = producer
            streamRegistry.registerProducer(producer)
            logger.logStats("Registered Producer with id: ${producer.sessionId}")
        } catch (e: Exception) {
            logger.logError("Exception while registering producer: $e")
        }
    }

    fun disconnectProducer(producer: ConnectionSource) {
        unregisterProducer(producer)
        // After this, each ping tick skips the producer side until setProducerTransport is called
        // again.
        producerTransport = null
    }

    fun setConsumerTransport(transport: StatsSource) {
        consumerTransport = transport
    }

    suspend fun registerConsumer(consumer: DataSourceSelector) {
        try {
            consumers[consumer.sessionId] = consumer
            streamRegistry.registerConsumer(consumer)
            logger.logStats("Registered Consumer with id: ${consumer.sessionId}")
        } catch (e: Exception) {
            logger.logError("Exception while registering consumer: $e")
        }
    }

    fun disconnectConsumer(consumer: DataSourceSelector) {
        unregisterConsumer(consumer)
        consumerTransport = null
    }

    fun sendInitEvent() {
        try {
            val ts = Schedulers.timestamp()
            // Sends a DisconnectEntry with empty data, stamped with the current time.
            val eventEntry = EventEntry.DisconnectEntry(ts, EventData.EmptyData)
            eventSender.callEvent(eventEntry, ts)
        } catch (e: Exception) {
            callStatsObserver.onError(e)
        }
    }

    fun submitPeerMetaData(peerMetaData: PeerMetaData) {
        val deviceInfo = DeviceInfo()
        try {
            // Fills the caller's PeerMetaData in place before wrapping it in a join-begin event,
            // and isMobile is always set to true; an exception partway through leaves the object
            // partly filled.
            peerMetaData.environment = env.getValue()
            peerMetaData.device.isMobile = true
            peerMetaData.device.osName = deviceInfo.getPlatformName()
            peerMetaData.device.osVersionName = deviceInfo.getOsVersion()
            peerMetaData.device.userAgent = deviceInfo.getSdkTag()
            peerMetaData.device.cpus = deviceInfo.getProcessorCount()
            peerMetaData.device.memory = deviceInfo.getTotalMemory()
            val ts = Schedulers.timestamp()
            val eventEntry = EventEntry.CallJoinBeginEntry(ts, EventData.CallJoinBeginData(peerMetaData))
            eventSender.callEvent(eventEntry, ts)
        } catch (e: Exception) {
            callStatsObserver.onError(e)
        }
    }

    /**
     * Start Ping stats at specific intervals.
     *
     * @param interval - the stats report interval
     *
     */
    fun startPingStats(interval: Long) {
        // The first event fires after one full interval, not immediately.
        setInterval(interval) { sendPingStatsEvent() }
    }

    /**
     * Collects the current producer and consumer stats and sends them as one ping stats event.
     * */
    suspend fun sendPingStatsEvent() {
        try {
            var producerRow: StreamMaps? = null
            // Asks the registry for producer-side stats (flags false, true); if the stream maps
            // are null, it rebuilds them from every registered producer, and if that yields
            // nothing, it queries the transport once more.
            producerTransport?.let { producer ->
                producerRow = streamRegistry.getProcessedStats(producer, false, true)
                if (producerRow?.producerStreams == null) {
                    logger.logStats("Regenerating producer stream maps!")
                    val regProd = streamRegistry.getProducersReport(producers.values.toList())
                    if (regProd.isNotEmpty()) {
                        producerRow?.producerStreams = regProd
                    } else {
                        producerRow = streamRegistry.getProcessedStats(producerTransport!!, false, true)
                        if (producerRow?.producerStreams == null) {
                            logger.logStats("Producer stream maps invalid despite regenerating!")
                        }
                    }
                }
            }

            var consumerRow: StreamMaps? = null
            // Mirrors the producer side, with the flags swapped (true, false) and the consumers
            // map as the fallback.
            consumerTransport?.let { consumer ->
                consumerRow = streamRegistry.getProcessedStats(consumer, true, false)
                if (consumerRow?.consumerStreams == null) {
                    logger.logStats("Regenerating consumer stream maps!")
                    val regCon = streamRegistry.getConsumersReport(consumers.values.toList())
                    if (regCon.isNotEmpty()) {
                        consumerRow?.consumerStreams = regCon
                    } else {
                        consumerRow = streamRegistry.getProcessedStats(consumerTransport!!, true, false)
                        if (consumerRow?.consumerStreams == null) {
                            logger.logStats("Consumer stream maps invalid despite regenerating!")
                        }
                    }
                }
            }

            // Both sides are merged when present; if only one row has streams, that side is used
            // alone.
            val mergedProducerStreamMapRaw = consumerRow?.producerStreams?.let { cf ->
                producerRow?.producerStreams?.let { cr ->
                    cr + cf
                } ?: cf
            } ?: producerRow?.producerStreams
            // Consumer streams are combined the same way: a row without consumer streams
            // contributes nothing, and if neither row has them the result is null.
            val mergedConsumerStreamMapRaw = producerRow?.consumerStreams?.let { pr ->
                consumerRow?.consumerStreams?.let { cr ->
                    cr + pr
                } ?: pr
            } ?: consumerRow?.consumerStreams
            // Transport stats come only from each side's own row, and any of the four parts may be
            // null when a transport is unset.
            val pingData = EventData.PingStatsData(
                producerRow?.transportStats,
                consumerRow?.transportStats,
                mergedProducerStreamMapRaw,
                mergedConsumerStreamMapRaw)
            val ts = Schedulers.timestamp()
            eventSender.callEvent(EventEntry.PingStatsEntry(ts, pingData), ts)
        } catch (e: Exception) {
            // Each failed tick is logged and reported, and because the exception is caught here,
            // the repeating loop keeps running.
            logger.logStats("Exception $e")
            callStatsObserver.onError(e)
        }
    }

    private fun setInterval(interval: Long, block: suspend () -> Unit) {
        // Runs on GlobalScope rather than the injected coroutineScope, so the loop stops only
        // through stopInterval. The delay follows each run, so with an interval of 5000 and a run
        // taking 300 ms, events start at 5000, 10300 and 15600 ms after launch.
        setIntervalHandler = GlobalScope.launch {
            delay(interval)
            while (true) {
                block()
                delay(interval)
            }
        }
    }

    fun stopInterval() {
        // Does nothing if startPingStats has not run yet.
        if (::setIntervalHandler.isInitialized) setIntervalHandler.cancel()
    }
}
