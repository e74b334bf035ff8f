package events

import callstats.LeaveRoomResponse
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * One transport's stats in a ping event: its name, which directions it was read for, and its
 * transport-level numbers.
 */
@Serializable
@SerialName("io.evbenor.callstats.events.StatsReport")
data class StatsReport(
    val name: String,
    val producing: Boolean,
    val consuming: Boolean,
    val stats: LeaveRoomResponse?,
)
