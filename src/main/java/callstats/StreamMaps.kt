package callstats

import events.StatsReport

/**
 * One transport's stats as getProcessedStats reads them. A stream list is null when a stat could
 * not be attributed.
 */
class StreamMaps(
    val transportStats: StatsReport,
    var producerStreams: List<StreamMap>?,
    var consumerStreams: List<ConsumerMap>?,
)
