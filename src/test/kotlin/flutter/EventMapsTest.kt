/*
 * Checks the maps the event senders pass to an EventSink, using a sink that records each success
 * payload in order. Every event arrives as a map of a name and an args map. A mute of true is sent
 * as isEnabled false, and a participant goes out as four keys, with a null picture kept as a key.
 */
package flutter

import app.args.EventSink
import app.events.AudioVideoEventSender
import app.events.ParticipantEventSender
import app.meeting.model.ParticipantInfo
import org.junit.Assert.assertEquals
import org.junit.Test

/** The maps the event senders hand to the event channel. */
class EventMapsTest {
    private val sent = mutableListOf<Any?>()
    private val sink = object : EventSink {
        override fun success(result: Any?) { sent += result }
    }

    @Test
    fun eachEventIsAFreshMapOfNameAndArgsTheNextEventLeavesAlone() {
        val sender = AudioVideoEventSender(sink)
        sender.onAudioMuted(true)
        sender.onVideoMuted(false)
        // sent[0] is read after the second event, so a first map that the second event had
        // overwritten would fail here.
        assertEquals(mapOf("name" to "onAudioUpdate", "args" to mapOf("isEnabled" to false)), sent[0])
        assertEquals(mapOf("name" to "onVideoUpdate", "args" to mapOf("isEnabled" to true)), sent[1])
    }

    @Test
    fun allParticipantsGoOutAsTheirFourFieldsNullsKept() {
        ParticipantEventSender(sink).onAllParticipantsChanged(listOf(ParticipantInfo("u1", "Asha", null, "c1")))
        assertEquals(
            mapOf("name" to "onAllParticipantsUpdated", "args" to mapOf(
                "allParticipants" to listOf(mapOf("userId" to "u1", "name" to "Asha", "customParticipantId" to "c1", "picture" to null)))),
            sent.single(),
        )
    }
}
