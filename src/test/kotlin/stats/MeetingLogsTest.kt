package stats

import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import testing.MeetingHarness
import testing.MeetingHarness.initialised
import testing.MeetingHarness.participant
import testing.MeetingHarness.room
import testing.PluginHost

/** Issue 10, logs: a meeting's log entries reach the log endpoint with the meeting's details. */
@RunWith(RobolectricTestRunner::class)
class MeetingLogsTest {
    private var host: PluginHost? = null

    @After
    fun release() { host?.close() }

    @Test
    fun aMeetingsLogsReachTheLogEndpoint() {
        val room = room(useHive = false)
        val host = initialised(room, participant(room, host = false)).also { host = it }
        assertTrue(host.pumpUntil(10_000) {
            MeetingHarness.server.state.logBatches.map { it.jsonObject }.any { batch ->
                val meta = batch["metaData"]!!.jsonObject
                meta["meetingId"]?.jsonPrimitive?.content == room.meetingId && meta["roomName"]?.jsonPrimitive?.content == room.name &&
                    batch["logs"]!!.jsonArray.isNotEmpty()
            }
        })
    }
}
