/*
 * Serializable batch that wraps a mutable list of event entries under a fixed serial name.
 */
package events

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("io.evbenor.callstats.events.EventChunk")
class EventChunk (val entries: MutableList<EventEntry>)
