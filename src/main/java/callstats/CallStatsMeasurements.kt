/*
 * Turns WebRTC statistics reports into per-producer and per-consumer summaries and raises freeze
 * events for inbound media. processStats does the core work: it filters the flattened stats by
 * type, builds typed records into a fresh MeetingInfoProvider, and then joins remote-inbound data
 * onto outbound streams and merges candidate-pair figures into the transport stats. The
 * generate*StreamMap methods fetch one source's stats, optionally process them keyed by that
 * source's session id, and only afterwards record which stat ids belong to the session.
 * getProcessedStats relies on those recorded mappings to attribute a whole client's stats, while
 * freeze detection keeps per-consumer counters across calls.
 */
package callstats

import kotlinx.coroutines.CoroutineScope
import callstats2.IPApiService
import callstats3.CallStatsHolder
import callstats3.CallStatsLogger
import events.StatsReport
import network.source.ConnectionSource
import network.source.DataSourceSelector
import network.source.StatsSource
import observer.CallStatsObserver
import webrtc.IceServer
import webrtc.ProducerResponse

/**
 * Holds mutable state that persists between calls: the stat-id mappings, registered consumer info
 * and last-seen counters. The results of one processStats call therefore depend on which generate,
 * register and remove calls came before it.
 */
internal class CallStatsMeasurements(
    private val provider: CallStatsHolder,
    private val callStatsObserver: CallStatsObserver,
    private val coroutineScope: CoroutineScope,
) : PlatformFileProvider<ConnectionSource, DataSourceSelector, StatsSource, IceServer> {

    /**
     * Maps an outbound-rtp stat id to the producer session id that reported it. It is filled by
     * generateProducerStreamMap and emptied per session by removeProducerMappings.
     */
    private val outboundProducerMap = mutableMapOf<String, String>()
    /**
     * Maps an inbound-rtp stat id to the consumer session id that reported it. It is filled by
     * generateConsumerStreamMap and emptied per session by removeConsumerMappings.
     */
    private val inboundConsumerMap = mutableMapOf<String, String>()

    /**
     * Keyed by consumer session id; it supplies the token and peerId that
     * getConsumerStatsFromReport attaches to each ConsumerMap.
     */
    private val consumerInfoMap = mutableMapOf<String, ConsumerInfo>()

    /**
     * Per consumer id, this holds the last audioValue and videoValue seen by the freeze checks, so
     * a stall can be detected by comparing against the previous sample.
     */
    private val consumerStatsValues: MutableMap<String, RoomController> = mutableMapOf()

    /**
     * These hold the consumer ids currently reported as paused, so that a "resume" event fires
     * only for a consumer that was paused before.
     */
    private var videoFrozenConsumers = mutableSetOf<String>()
    private var audioFrozenConsumers = mutableSetOf<String>()

    /**
     * Normalises a stats field to a boolean. A String counts as true only when it equals "true"
     * ignoring case, an Int counts only when it is 1, and any other type, including Long or
     * Double, gives false.
     */
    private fun toBoolean(value: Any?): Boolean {
        return when (value) {
            is Boolean -> value
            is String -> value.toBoolean()
            is Int -> value == 1
            else -> false
        }
    }

    /**
     * The logger is read once from the provider at construction, so a later change to
     * provider.logger is not picked up.
     */
    private var logger: CallStatsLogger = provider.logger

    /**
     * Each call builds a new MeetingInfoProvider, but the freeze state and consumerStatsValues it
     * updates are shared across calls. When overrideKeyId is given, every matching stat is
     * attributed to that one session instead of being looked up in the id maps.
     */
    override fun processStats(
        statsList: List<ProducerResponse>,
        statsTypeFilter: List<String>,
        overrideKeyId: String?,
    ): MeetingInfoProvider {
        val meetingInfo = MeetingInfoProvider()
        val convertedStatsList = statsList.map { it.stats }
        // The stats maps of all responses are merged into one sequence of stat objects; their keys
        // are dropped, and each stat's own id is used instead.
        val flattenedStatsMap = convertedStatsList.flatMap { it.values }

        flattenedStatsMap.forEach { stat ->
            val statType = stat.type
            val params: Map<String, Any?> = stat.fields
            // A stat whose type is not in statsTypeFilter is skipped entirely, so a caller that
            // passes only "inbound-rtp" gets no transport or producer data.
            if (statsTypeFilter.firstOrNull { statType == it } == null) return@forEach
            val id = stat.id
            logger.logStats("Current Stats Type: $statType")
            when (statType) {
                "inbound-rtp" -> {
                    // With an override key, the stream is counted even when it is absent from
                    // inboundConsumerMap; without one, an unmapped stream yields a null id and the
                    // stat is ignored.
                    val consumerId = overrideKeyId ?: inboundConsumerMap[id]
                    consumerId?.let { consumerIdNonNull ->
                        if (consumerStatsValues[consumerId] == null) {
                            consumerStatsValues[consumerId] = RoomController(0.0, 0.0)
                        }

                        val overallConsumerStatsValue = consumerStatsValues[consumerId]!!

                        val mediaKind = params["mediaType"]
                        // mediaType stays null unless mediaKind is exactly "video" or "audio", so
                        // any other kind is skipped after the RoomController entry has been
                        // created.
                        val mediaType = listOf("video", "audio").firstNotNullOfOrNull {
                            if (mediaKind == it) mediaKind else null
                        }
                        if (mediaType != null) {
                            // This branch is reachable only with an override key for a stream not
                            // yet mapped. It flags the report as missing consumer stats and adds
                            // no stream for it. generateConsumerStreamMap records mappings after
                            // processing, so on a consumer's first call its streams land here.
                            if (inboundConsumerMap[id] == null) {
                                meetingInfo.isConsumerStatsMissing = true
                            } else {
                                // Only the first inbound stream of each consumer is recorded
                                if (!meetingInfo.consumerStreamIds.containsKey(consumerIdNonNull)) {
                                    meetingInfo.consumerStreamIds[consumerIdNonNull] =
                                        ConsumerStreamIds(mutableListOf(), mutableListOf())

                                    when (mediaKind) {
                                        "video" -> {
                                            // A video stream whose decoderImplementation is
                                            // "unknown" gets a consumer entry with empty id lists
                                            // and no freeze check.
                                            if (params["decoderImplementation"] != "unknown") {
                                                val streamStatsData = FlutterNotifier(
                                                    params["framesDecoded"].toString().toDoubleOrNull(),
                                                    params["keyFramesDecoded"].toString().toDoubleOrNull(),
                                                    params["framesReceived"].toString().toDoubleOrNull(),
                                                    params["decoderImplementation"] as String?,
                                                    params["frameHeight"].toString().toDoubleOrNull(),
                                                    params["frameWidth"].toString().toDoubleOrNull(),
                                                    params["droppedFrames"].toString().toDoubleOrNull(),
                                                    params["frameRateMean"].toString().toDoubleOrNull(),
                                                    params["framesDropped"].toString().toDoubleOrNull(),
                                                    params["framesPerSecond"].toString().toDoubleOrNull(),
                                                    params["firCount"].toString().toDoubleOrNull(),
                                                    params["bytesReceived"].toString().toDoubleOrNull(),
                                                    params["packetsReceived"].toString().toDoubleOrNull(),
                                                    params["packetsLost"].toString().toDoubleOrNull(),
                                                    params["jitter"].toString().toDoubleOrNull(),
                                                    params["nackCount"].toString().toDoubleOrNull()
                                                )
                                                meetingInfo.videoInboundStats[id] = streamStatsData
                                                meetingInfo.consumerStreamIds[consumerIdNonNull]?.videoIds?.add(
                                                    id
                                                )

                                                // The freeze check runs only for the first inbound
                                                // stream recorded per consumer in this call, because
                                                // later streams of the same consumer never reach
                                                // this branch.
                                                updateVideoFreezeState(
                                                    consumerIdNonNull,
                                                    overallConsumerStatsValue,
                                                    streamStatsData
                                                )
                                            }
                                        }

                                        "audio" -> {
                                            val streamStatsDataAudio = OfferMediaObject(
                                                params["audioLevel"].toString().toDoubleOrNull(),
                                                params["concealedSamples"].toString().toDoubleOrNull(),
                                                params["concealmentEvents"].toString().toDoubleOrNull(),
                                                params["jitterBufferDelay"].toString().toDoubleOrNull(),
                                                params["jitterBufferEmittedCount"].toString().toDoubleOrNull(),
                                                params["totalAudioEnergy"].toString().toDoubleOrNull(),
                                                params["totalSamplesDuration"].toString().toDoubleOrNull(),
                                                params["totalSamplesReceived"].toString().toDoubleOrNull(),
                                                params["bytesReceived"].toString().toDoubleOrNull(),
                                                params["packetsReceived"].toString().toDoubleOrNull(),
                                                params["packetsLost"].toString().toDoubleOrNull(),
                                                params["jitter"].toString().toDoubleOrNull(),
                                                params["nackCount"].toString().toDoubleOrNull()
                                            )
                                            meetingInfo.audioInboundStats[id] = streamStatsDataAudio
                                            meetingInfo.consumerStreamIds[consumerIdNonNull]?.audioIds?.add(
                                                id
                                            )
                                            // Audio has no decoder guard, so every first audio
                                            // stream of a consumer goes through the freeze check.
                                            updateAudioFreezeState(
                                                consumerIdNonNull,
                                                overallConsumerStatsValue,
                                                streamStatsDataAudio
                                            )
                                        }
                                    }
                                }
                            }
                        }

                    }
                }

                "outbound-rtp" -> {
                    // The producer id comes from the override key when one is set, otherwise from
                    // outboundProducerMap. If neither is available, the stat is ignored, and this
                    // check is what makes the !! on the next line hold.
                    if (overrideKeyId != null || outboundProducerMap[id] != null) {
                        val producerId = overrideKeyId ?: outboundProducerMap[id]!!
                        val mediaKind = params["mediaType"]
                        val mediaType =
                            listOf("video", "audio").firstNotNullOfOrNull {
                                if (mediaKind == it) mediaKind else null
                            }
                        logger.logStats("Media Type: $mediaKind and foundMediaType: $mediaType")
                        if (mediaType != null) {
                            // As on the inbound side, an override key for an unmapped stat id only
                            // sets isProducerStatsMissing. generateProducerStreamMap maps ids
                            // after processing, so a producer's first call ends here.
                            if (outboundProducerMap[id] == null) {
                                meetingInfo.isProducerStatsMissing = true
                                logger.logStats("Continuing because outboundProducerMap does not contain given id")
                            } else {
                                if (!meetingInfo.producerStreamIds.containsKey(producerId)) {
                                    logger.logStats("producer id not found in producerStreamMap")
                                    meetingInfo.producerStreamIds[producerId] =
                                        ProducerStreamIds(mutableListOf(), mutableListOf())

                                    when (mediaKind) {
                                        "video" -> {
                                            // Leaving here skips the rest of this stat, but the
                                            // producer entry created above stays in
                                            // producerStreamIds with empty id lists.
                                            if (params["decoderImplementation"] == "unknown") {
                                                return@forEach
                                            }
                                            // This record is built from the outbound stat's own
                                            // fields; the linking loop after the main pass can
                                            // replace it with the matching remote-inbound record.
                                            val remoteInboundStats = LeaveRoomRequest(
                                                params["jitter"].toString().toDoubleOrNull(),
                                                params["fractionLost"].toString().toDoubleOrNull(),
                                                params["roundTripTime"].toString().toDoubleOrNull(),
                                                params["roundTripTimeMeasurements"].toString()
                                                    .toDoubleOrNull(),
                                                params["totalRoundTripTime"].toString().toDoubleOrNull(),
                                                params["packetsLost"].toString().toDoubleOrNull(),
                                                params["localId"] as String?
                                            )

                                            val streamStatsData = KickPeerResponse(
                                                params["hugeFramesSent"].toString().toDoubleOrNull(),
                                                params["pliCount"].toString().toDoubleOrNull(),
                                                params["qpSum"].toString().toDoubleOrNull(),
                                                params["framesEncoded"].toString().toDoubleOrNull(),
                                                params["framesSent"].toString().toDoubleOrNull(),
                                                params["keyFramesEncoded"].toString().toDoubleOrNull(),
                                                params["encoderImplementation"] as String?,
                                                params["qualityLimitationReason"] as String?,
                                                params["qualityLimitationResolutionChanges"].toString().toDoubleOrNull(),
                                                params["totalEncodeTime"].toString().toDoubleOrNull(),
                                                params["totalPacketSendDelay"].toString().toDoubleOrNull(),
                                                params["frameHeight"].toString().toDoubleOrNull(),
                                                params["frameWidth"].toString().toDoubleOrNull(),
                                                params["droppedFrames"].toString().toDoubleOrNull(),
                                                params["frameRateMean"].toString().toDoubleOrNull(),
                                                params["framesDropped"].toString().toDoubleOrNull(),
                                                params["framesPerSecond"].toString().toDoubleOrNull(),
                                                params["firCount"].toString().toDoubleOrNull(),
                                                params["bytesSent"].toString().toDoubleOrNull(),
                                                params["packetsSent"].toString().toDoubleOrNull(),
                                                params["retransmittedBytesSent"].toString().toDoubleOrNull(),
                                                params["retransmittedPacketsSent"].toString().toDoubleOrNull(),
                                                remoteInboundStats,
                                                params["nackCount"].toString().toDoubleOrNull(),
                                            )
                                            logger.logStats("Outbound Video Stream Stats: $streamStatsData")

                                            meetingInfo.videoOutboundStats[id] = streamStatsData

                                            meetingInfo.producerStreamIds[producerId]?.videoIds?.add(
                                                id
                                            )
                                        }

                                        "audio" -> {
                                            logger.logStats("Entered else if audio section")
                                            val streamStatsDataAudio = KickPeerRequest(
                                                params["bytesSent"].toString().toDoubleOrNull(),
                                                params["packetsSent"].toString().toDoubleOrNull(),
                                                params["retransmittedBytesSent"].toString().toDoubleOrNull(),
                                                params["retransmittedPacketsSent"].toString().toDoubleOrNull(),
                                                null,
                                                params["nackCount"].toString().toDoubleOrNull(),
                                            )
                                            logger.logStats("Outbound Audio Stream Stats: $streamStatsDataAudio")

                                            meetingInfo.audioOutboundStats[id] = streamStatsDataAudio
                                            meetingInfo.producerStreamIds[producerId]?.audioIds?.add(
                                                id
                                            )
                                            logger.logStats("Added id to outboundAudioRtpId")
                                        }

                                    }

                                    logger.logStats("outbound-rtp ended!")
                                } else {
                                    logger.logStats("producer id found in producerStreamMap")
                                }

                            }
                        }
                    }
                }

                "remote-inbound-rtp" -> {
                    // The record is stored only when localId is present. localId is the key that
                    // later links it to the outbound stream with that stat id.
                    val remoteInboundStatsObject = LeaveRoomRequest(
                        params["jitter"].toString().toDoubleOrNull(),
                        params["fractionLost"].toString().toDoubleOrNull(),
                        params["roundTripTime"].toString().toDoubleOrNull(),
                        params["roundTripTimeMeasurements"].toString().toDoubleOrNull(),
                        params["totalRoundTripTime"].toString().toDoubleOrNull(),
                        params["packetsLost"].toString().toDoubleOrNull(),
                        params["localId"] as String?
                    )
                    // Every field is read with toString() before parsing, so a missing key becomes
                    // "null", which parses to null rather than failing.
                    if (remoteInboundStatsObject.localId != null) {
                        meetingInfo.remoteInboundStats[remoteInboundStatsObject.localId!!] =
                            remoteInboundStatsObject
                    }
                    logger.logStats("Remote Inbound Stream Stats: $remoteInboundStatsObject")
                }

                "transport" -> {
                    // An unrecognised dtlsState or iceRole is only logged; the raw value is still
                    // stored in the transport record.
                    val dtlsStateList =
                        listOf("closed", "connected", "connecting", "failed", "new")
                    if (dtlsStateList.firstOrNull { params["dtlsState"] == it } == null) {
                        logger.logStats("dtlsState not in identified state of list")
                    }

                    // The known roles listed here are "controlled", "controlling" and "unknown";
                    // any other value produces a log line but nothing else.
                    val iceRoleList = listOf("controlled", "controlling", "unknown")
                    if (iceRoleList.firstOrNull { params["iceRole"] == it } == null) {
                        logger.logStats("iceRole not in identified state of list")
                    }

                    val transportData = LeaveRoomResponse(
                        params["bytesReceived"].toString().toDoubleOrNull(),
                        params["bytesSent"].toString().toDoubleOrNull(),
                        params["roundTripTime"].toString().toDoubleOrNull(),
                        params["totalRoundTripTime"].toString().toDoubleOrNull(),
                        params["availableOutgoingBitrate"].toString().toDoubleOrNull(),
                        params["dtlsCipher"] as String?,
                        params["dtlsState"] as String?,
                        params["iceRole"] as String?,
                        params["packetsReceived"].toString().toDoubleOrNull(),
                        params["packetsSent"].toString().toDoubleOrNull()
                    )

                    // If the report holds several transport stats, the last one processed
                    // overwrites the earlier ones.
                    meetingInfo.transportStats = transportData
                    logger.logStats("Transport Stats: $transportData")
                }

                "candidate-pair" -> {
                    // Only a nominated pair is kept, and if several are nominated, the last one
                    // processed wins. A missing "nominated" field skips the pair, as does any
                    // value toBoolean rejects.
                    val nominated = params["nominated"]
                    if (nominated != null && toBoolean(nominated)) {
                        val candidatePairData = HiveController(
                            params["bytesReceived"].toString().toDoubleOrNull(),
                            params["bytesSent"].toString().toDoubleOrNull(),
                            params["currentRoundTripTime"].toString().toDoubleOrNull(),
                            params["totalRoundTripTime"].toString().toDoubleOrNull(),
                            params["availableOutgoingBitrate"].toString().toDoubleOrNull(),
                        )

                        meetingInfo.candidatePair = candidatePairData
                        logger.logStats("Candidate Pair: $candidatePairData")
                    }
                }
            }
        }

        // Each outbound stream is joined to the remote-inbound record whose localId equals the
        // outbound stat id; with no match it receives null.
        meetingInfo.videoOutboundStats.forEach { (key: String, value: KickPeerResponse) ->
            value.setRemoteInboundStats(meetingInfo.remoteInboundStats[key])
        }
        meetingInfo.audioOutboundStats.forEach { (key: String, value: KickPeerRequest) ->
            value.setRemoteInboundStats(meetingInfo.remoteInboundStats[key])
        }

        // Candidate-pair round-trip and bitrate figures take precedence over the transport stat's
        // own values. With no transport stat, one is built from the pair alone, with its cipher,
        // state, role and packet fields left null.
        if (meetingInfo.candidatePair != null) {
            if (meetingInfo.transportStats != null) {
                meetingInfo.transportStats!!.totalRoundTripTime =
                    meetingInfo.candidatePair!!.totalRoundTripTime
                meetingInfo.transportStats!!.availableOutgoingBitrate =
                    meetingInfo.candidatePair!!.availableOutgoingBitrate
                meetingInfo.transportStats!!.roundTripTime =
                    meetingInfo.candidatePair!!.currentRoundTripTime
            } else {
                meetingInfo.transportStats = LeaveRoomResponse(
                    meetingInfo.candidatePair!!.bytesReceived,
                    meetingInfo.candidatePair!!.bytesSent,
                    meetingInfo.candidatePair!!.currentRoundTripTime,
                    meetingInfo.candidatePair!!.totalRoundTripTime,
                    meetingInfo.candidatePair!!.availableOutgoingBitrate,
                    null,
                    null,
                    null,
                    null,
                    null
                )
            }
        }

        // This step runs only when an outgoing bitrate is known, which in practice means a
        // nominated candidate pair or a transport stat reported it.
        if (meetingInfo.transportStats != null && meetingInfo.transportStats!!.availableOutgoingBitrate != null) {
            var fractionLost = 0.0
            var finalRoundTripTime = 0.0

            // Take the remote-inbound stream with the highest fraction lost
            meetingInfo.remoteInboundStats.forEach { (_, value) ->
                if (value.fractionLost != null && value.fractionLost > fractionLost) {
                    // The comparison is strictly greater than, so ties keep the first stream seen
                    // and a loss of 0.0 never qualifies. For losses of 0.02 and 0.1, the result is
                    // 0.1 together with that stream's roundTripTime.
                    fractionLost = value.fractionLost
                    finalRoundTripTime = value.roundTripTime ?: 0.0
                }
            }

            // When no stream reports a positive fractionLost, both fields end up as 0.0, which
            // overwrites the totalRoundTripTime copied from the candidate pair above.
            meetingInfo.transportStats!!.fractionLost = fractionLost
            // totalRoundTripTime is set to the single roundTripTime of the lossiest stream, not to
            // a sum.
            meetingInfo.transportStats!!.totalRoundTripTime = finalRoundTripTime
        }

        return meetingInfo
    }

    /**
     * This removes every inbound stat id mapped to the consumer's session and its ConsumerInfo
     * entry. The iterator's remove is used so entries can be deleted while looping.
     */
    fun removeConsumerMappings(consumer: DataSourceSelector) {
        val oldInboundConsumerMapItr = inboundConsumerMap.iterator()
        while (oldInboundConsumerMapItr.hasNext()) {
            val (_, value) = oldInboundConsumerMapItr.next()
            // Several stat ids can map to one session, so the loop checks all entries rather than
            // stopping at the first match.
            if (consumer.sessionId == value) {
                oldInboundConsumerMapItr.remove()
            }
        }

        val oldConsumerInfoMapItr = consumerInfoMap.iterator()
        while (oldConsumerInfoMapItr.hasNext()) {
            val (key, _) = oldConsumerInfoMapItr.next()
            // consumerInfoMap is keyed by session id, so at most one entry matches here.
            if (consumer.sessionId == key) {
                oldConsumerInfoMapItr.remove()
            }
        }
    }

    /**
     * This removes every outbound stat id mapped to the producer's session; with no mapping left,
     * later unkeyed processing ignores that producer's outbound stats.
     */
    fun removeProducerMappings(producer: ConnectionSource) {
        val oldOutboundProducerMapItr = outboundProducerMap.iterator()
        while (oldOutboundProducerMapItr.hasNext()) {
            val (_, value) = oldOutboundProducerMapItr.next()
            if (producer.sessionId == value) {
                oldOutboundProducerMapItr.remove()
            }
        }
    }

    /**
     * This returns null when the consumer has no stats or includeStats is false. Because mappings
     * are recorded only after processing, the first call for a new consumer also returns null, and
     * later calls return its ConsumerMap.
     */
    suspend fun generateConsumerStreamMap(
        consumer: DataSourceSelector,
        includeStats: Boolean
    ): ConsumerMap? {
        val statsList = consumer.fetchData()
        if (statsList == null) {
            return null
        }

        val sessionId: String = consumer.sessionId
        var report: List<ConsumerMap>? = null

        // Only inbound-rtp is processed, keyed by this consumer's session id, and this call also
        // updates the consumer's freeze state.
        if (includeStats) {
            val statsReport = processStats(
                listOf(statsList),
                listOf("inbound-rtp"),
                overrideKeyId = sessionId
            )
            report = getConsumerStatsFromReport(statsReport)
        }

        // Every inbound-rtp stat id is mapped to this session, including ids already mapped to
        // another session, which are overwritten.
        statsList.stats.forEach { (_, stat) ->
            if (stat.type == "inbound-rtp") {
                val loopId = stat.id
                inboundConsumerMap[loopId] = sessionId
            }
        }

        // With an override key, all streams fall under one consumer id, so the list holds at most
        // one entry.
        return report?.firstOrNull()
    }

    /**
     * This is the producer counterpart of generateConsumerStreamMap. It processes outbound-rtp and
     * remote-inbound-rtp so loss and round-trip data can be joined onto each outbound stream.
     */
    suspend fun generateProducerStreamMap(
        producer: ConnectionSource,
        includeStats: Boolean
    ): StreamMap? {
        val statsList = producer.fetchData()
        if (statsList == null) {
            return null
        }

        val sessionId = producer.sessionId
        var report: List<StreamMap>? = null

        // When includeStats is false, nothing is processed and the method returns null, but the
        // outbound ids are still mapped below.
        if (includeStats) {
            val statsReport = processStats(
                listOf(statsList),
                listOf("outbound-rtp", "remote-inbound-rtp"),
                overrideKeyId = sessionId
            )
            report = getProducersStatsFromReport(statsReport)
        }

        // Mappings are written after processing, so they take effect from the next call onward.
        statsList.stats.forEach { (_, stat) ->
            if (stat.type == "outbound-rtp") {
                val loopId = stat.id
                outboundProducerMap[loopId] = sessionId
            }
        }

        return report?.firstOrNull()
    }

    /**
     * This builds one ConsumerMap per consumer id in the report, expanding its stream ids into the
     * recorded inbound stats. A consumer never registered gets a null token and peerId.
     */
    fun getConsumerStatsFromReport(report: MeetingInfoProvider): List<ConsumerMap> {
        val consumerMaps = mutableListOf<ConsumerMap>()
        try {
            report.consumerStreamIds.forEach { entry ->
                val consumerId = entry.key
                val streamIds = entry.value
                val consumerInfo = consumerInfoMap[consumerId]
                val userToken = consumerInfo?.token
                val peerId = consumerInfo?.peerId
                consumerMaps.add(
                    ConsumerMap(
                        consumerId,
                        userToken,
                        peerId,
                        streamIds.videoIds.map { report.videoInboundStats[it]!! },
                        streamIds.audioIds.map { report.audioInboundStats[it]!! }
                    )
                )

            }
        } catch (error: Error) {
            logger.logError("getConsumerStatsFromReport:  $error, $report")
        }
        return consumerMaps
    }

    /**
     * Consumers are processed one after another; those with no stats or no mapped streams yet are
     * dropped from the result. Each call also records mappings as a side effect.
     */
    suspend fun getConsumersReport(consumers: List<DataSourceSelector>): List<ConsumerMap> {
        return consumers.mapNotNull {
            generateConsumerStreamMap(
                includeStats = true, consumer = it
            )
        }
    }

    /**
     * A new IPApiService is created on every call, and its getIpDetails result is returned as is,
     * without reading any of this class's state.
     */
    suspend fun fetchRawStats(): CallStatsInfo {
        val ipLocationService = IPApiService()
        return ipLocationService.getIpDetails()
    }

    /**
     * No override key is passed here, so streams are attributed only through mappings recorded by
     * earlier generate or register calls.
     */
    suspend fun getProcessedStats(
        client: StatsSource, includeProducers: Boolean, includeConsumers: Boolean
    ): StreamMaps {
        // The stats come directly from client.getStats through fetchStatsList, unfiltered.
        val response = fetchStatsList(client)
        val statsReport = processStats(
            statsList = response, statsTypeFilter = listOf(
                "transport",
                "candidate-pair",
                "inbound-rtp",
                "outbound-rtp",
                "remote-inbound-rtp"
            )
        )
        val report = StatsReport(
            client.name,
            includeProducers,
            includeConsumers,
            statsReport.transportStats
        )
        // A single unmapped media stream sets the missing flag and makes the whole producer list
        // null, not just that stream's entry.
        val producers =
            if (statsReport.isProducerStatsMissing) null else getProducersStatsFromReport(statsReport)

        // The same rule applies to consumers: any unmapped inbound media stream turns the whole
        // list into null.
        val consumers =
            if (statsReport.isConsumerStatsMissing) null else getConsumerStatsFromReport(statsReport)
        return StreamMaps(report, producers, consumers)
    }

    /**
     * This builds one StreamMap per producer id, expanding its video and audio stat ids into the
     * recorded outbound stats. A producer stopped by the "unknown" decoder check appears with
     * empty lists.
     */
    fun getProducersStatsFromReport(report: MeetingInfoProvider): List<StreamMap> {
        val streamMaps = mutableListOf<StreamMap>()
        try {
            report.producerStreamIds.forEach { entry ->
                val producerId = entry.key
                val streamIds = entry.value
                streamMaps.add(
                    StreamMap(
                        producerId,
                        streamIds.videoIds.map { report.videoOutboundStats[it]!! },
                        streamIds.audioIds.map { report.audioOutboundStats[it]!! }
                    )
                )
            }
        } catch (error: Error) {
            logger.logError("getProducersStatsFromReport:  $error, $report")
        }
        return streamMaps
    }

    /**
     * Producers with no stats, or whose ids are not mapped yet, are left out of the result. Each
     * call also records outbound mappings.
     */
    suspend fun getProducersReport(producers: List<ConnectionSource>): List<StreamMap> {
        return producers.mapNotNull {
            generateProducerStreamMap(
                includeStats = true, producer = it
            )
        }
    }

    /**
     * This is a plain pass-through to the client, shared by getProcessedStats.
     */
    suspend fun fetchStatsList(client: StatsSource): List<ProducerResponse> {
        return client.getStats()
    }

    // An unchanged counter since the previous sample means the stream is frozen
    fun updateAudioFreezeState(
        consumerId: String,
        overallConsumerStatsValue: RoomController,
        streamStatsData: OfferMediaObject
    ) {
        // For example, a stored value of 4800.0 followed by a new sample of 4800.0 emits "pause".
        // The pause event repeats on every sample while the value stays unchanged.
        if (overallConsumerStatsValue.audioValue == streamStatsData.totalSamplesReceived) {
            audioFrozenConsumers.add(consumerId)
            logger.logStats("audio freezed for consumer id: $consumerId")
            callStatsObserver.onAudioFreezeStateChanged("pause", consumerId)
        } else {
            // A new value is stored, and "resume" fires only if the consumer was in the frozen
            // set. A null totalSamplesReceived is stored as null, so a following null sample
            // counts as frozen.
            overallConsumerStatsValue.audioValue = streamStatsData.totalSamplesReceived
            if (audioFrozenConsumers.contains(consumerId)) {
                logger.logStats("audio working fine for consumer id: $consumerId")
                audioFrozenConsumers.remove(consumerId)
                callStatsObserver.onAudioFreezeStateChanged("resume", consumerId)
            }
        }
    }

    /**
     * This uses the same rule as audio, with framesDecoded as the counter. For example, 120.0 then
     * 120.0 reports "pause", and a later 150.0 stores 150.0 and reports "resume".
     */
    fun updateVideoFreezeState(
        consumerId: String,
        overallConsumerStatsValue: RoomController,
        streamStatsData: FlutterNotifier
    ) {
        // On a consumer's first sample, the stored value is the initial zero, so a stream that has
        // decoded 0.0 frames is reported paused right away.
        if (overallConsumerStatsValue.videoValue == streamStatsData.framesDecoded) {
            videoFrozenConsumers.add(consumerId)
            logger.logStats("video freezed for consumer id: $consumerId")
            callStatsObserver.onVideoFreezeStateChanged("pause", consumerId)
        } else {
            overallConsumerStatsValue.videoValue = streamStatsData.framesDecoded
            if (videoFrozenConsumers.contains(consumerId)) {
                logger.logStats("video working fine for consumer id: $consumerId")
                videoFrozenConsumers.remove(consumerId)
                callStatsObserver.onVideoFreezeStateChanged("resume", consumerId)
            }
        }
    }

    /**
     * These are two ICE server entries sharing one username, one reached over TCP and one over
     * UDP.
     */
    private val turnServers: List<IceServer> = listOf(
        IceServer(
            urls = listOf("turn:turn.media.example:443?transport=tcp"),
            username = "turnuser",
            credential = "<TURN_CREDENTIAL>",
        ),
        IceServer(
            urls = listOf("turn:turn.media.example:3478?transport=udp"),
            username = "turnuser",
            credential = "<TURN_CREDENTIAL>",
        ),
    )

    /**
     * This processes and maps the consumer's streams first, then stores its token and peerId under
     * the session id. ConsumerMaps built before this call therefore lack those two values.
     */
    suspend fun registerConsumer(consumer: DataSourceSelector) {
        // This first call for a consumer records its inbound stat ids, so later getProcessedStats
        // calls can attribute those streams.
        val consumerMap = generateConsumerStreamMap(consumer, true)
        val user = consumer.metadata
        // Registering the same session again replaces its ConsumerInfo.
        consumerInfoMap[consumer.sessionId] =
            ConsumerInfo(
                token = consumer.token,
                peerId = consumer.peerId
            )
    }

    /**
     * This maps the producer's outbound stat ids so later unkeyed processing can attribute them;
     * any stats computed along the way are discarded.
     */
    suspend fun registerProducer(producer: ConnectionSource) {
        val producerMap = generateProducerStreamMap(
            includeStats = true, producer = producer
        )
    }
}
