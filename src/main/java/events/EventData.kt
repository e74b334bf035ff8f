/*
 * Each subclass is one kind of call-stats event payload. The SerialName on each is the value
 * written in the type discriminator, so renaming one changes what is sent.
 */
package events

import callstats.ConsumerMap
import callstats.StreamMap
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Payload of an EventEntry (its metaData). Sealed, so it is written with a "type" discriminator,
 * which CollectorApi strips before sending.
 */
@Serializable
@SerialName("io.evbenor.callstats.events.EventData")
sealed class EventData {

    /**
     * An object with no fields, so only its discriminator identifies it.
     */
    @Serializable
    @SerialName("io.evbenor.callstats.events.EventData.EmptyData")
    object EmptyData : EventData()

    @Serializable
    @SerialName("io.evbenor.callstats.events.EventData.CallJoinBeginData")
    data class CallJoinBeginData(val peerMetaData: PeerMetaData) : EventData()

    /**
     * Every field is nullable, so a ping can go out with either transport or either stream list
     * absent.
     */
    @Serializable
    @SerialName("io.evbenor.callstats.events.EventData.PingStatsData")
    data class PingStatsData(
        val producingTransport: StatsReport?,
        val consumingTransport: StatsReport?,
        val producerStreams: List<StreamMap>?,
        val consumerStreams: List<ConsumerMap>?,
    ) : EventData()

    @Serializable
    @SerialName("io.evbenor.callstats.events.EventData.PreCallTestCompleteData")
    data class PreCallTestCompleteData(val result: String) : EventData()

    @Serializable
    @SerialName("io.evbenor.callstats.events.EventData.MediaPermissionData")
    data class MediaPermissionData(val deviceType: String, val permission: String) : EventData()

    @Serializable
    @SerialName("io.evbenor.callstats.events.EventData.DominantSpeakerData")
    data class DominantSpeakerData(val peerId: String) : EventData()
}
