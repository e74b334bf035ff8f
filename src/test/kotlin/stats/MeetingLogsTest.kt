/*
 * Checks uploads to the fake server's log endpoint. The first test waits for any batch whose
 * metaData carries the room's meetingId and name and whose logs list is non-empty. The second
 * joins with audio enabled and the audio and Bluetooth permissions granted. It finds the Error
 * entry about permissions and measures how long after its loggedAt time the entry is seen on the
 * server.
 */
package stats

import android.Manifest
import kotlinx.datetime.Instant
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.junit.After
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import testing.MeetingHarness
import testing.MeetingHarness.initialised
import testing.MeetingHarness.participant
import testing.MeetingHarness.room
import testing.PluginHost

/** Logs: a meeting's log entries reach the log endpoint with the meeting's details. */
@RunWith(RobolectricTestRunner::class)
class MeetingLogsTest {
    /**
     * The host is nullable so release() can close it even if the test fails before the host is
     * created.
     */
    private var host: PluginHost? = null

    @After
    fun release() { host?.close() }

    @Test
    fun aMeetingsLogsReachTheLogEndpoint() {
        val room = room(useHive = false)
        val host = initialised(room, participant(room, host = false)).also { host = it }
        // Batches are searched from the start of the list, so any matching batch sent during
        // initialisation counts.
        assertTrue(host.pumpUntil(10_000) {
            MeetingHarness.server.state.logBatches.map { it.jsonObject }.any { batch ->
                val meta = batch["metaData"]!!.jsonObject
                meta["meetingId"]?.jsonPrimitive?.content == room.meetingId && meta["roomName"]?.jsonPrimitive?.content == room.name &&
                    batch["logs"]!!.jsonArray.isNotEmpty()
            }
        })
    }

    /** Joining with the microphone on and allowed logs an error entry; it is sent at once, not at the next 7 s tick. */
    @Test
    fun anErrorEntryIsFlushedAtOnce() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.BLUETOOTH_CONNECT)
        val room = room(useHive = false)
        // host() is used instead of initialised() because initMeeting needs the extra enableAudio
        // argument.
        val host = MeetingHarness.host().also { host = it }
        host.call("addMeetingRoomEventsListener")
        // initArgs is extended with enableAudio set to true for this join.
        host.call("initMeeting", MeetingHarness.initArgs(room, participant(room, host = false).token, v2 = false) + ("enableAudio" to true))
        assertNotNull(host.awaitEvent("roomEvents", "onMeetingInitCompleted"))
        // from is taken after initialisation, so only batches sent once start is called are
        // searched.
        val from = MeetingHarness.server.state.logBatches.size
        host.call("start")
        var lag: Long? = null
        assertTrue(host.pumpUntil(15_000) {
            MeetingHarness.server.state.logBatches.drop(from).flatMap { it.jsonObject["logs"]!!.jsonArray }.map { it.jsonObject }
                .firstOrNull { it["level"]?.jsonPrimitive?.content == "Error" && "permissions are granted" in it["message"]!!.jsonPrimitive.content }
                ?.let { lag = System.currentTimeMillis() - Instant.parse(it["loggedAt"]!!.jsonPrimitive.content).toEpochMilliseconds() } != null
        })
        // The two-second bound is far below the 7 s tick, so an entry held until the next tick
        // would fail the test.
        assertTrue("sent $lag ms after it was logged", lag!! < 2_000)
    }
}
