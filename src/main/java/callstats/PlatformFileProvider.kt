package callstats

import webrtc.ProducerResponse

/**
 * Turns raw WebRTC stats reports into per-stream stats. Only stats whose type is in
 * statsTypeFilter are read; overrideKeyId, when given, attributes them to that one producer or
 * consumer. P, C, T and I are the producer, consumer, transport and ICE server types.
 */
internal interface PlatformFileProvider<P, C, T, I> {
    fun processStats(
        statsList: List<ProducerResponse>,
        statsTypeFilter: List<String>,
        overrideKeyId: String? = null,
    ): MeetingInfoProvider
}
