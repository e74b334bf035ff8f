/*
 * Joins a Hive meeting as host through the plug-in harness, toggles audio and video, then pumps
 * until the fake server's stats batches contain every expected event name. Only batches that
 * arrive after the test begins count, because from marks the batch count at the start.
 */
package stats

import android.Manifest
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.junit.After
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

/** Call stats: a Hive meeting's join, audio / video toggles and ping stats reach the collector. */
@RunWith(RobolectricTestRunner::class)
class CallStatsTest {
    /**
     * The field stays nullable, so release() can close the host even if the test fails before the
     * host exists.
     */
    private var host: PluginHost? = null

    @After
    fun release() { host?.close() }

    @Test
    fun joinTogglesAndPingStatsReachTheCollector() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
        val room = room(useHive = true)
        val me = participant(room, host = true)
        val batches = MeetingHarness.server.state.statsBatches
        val from = batches.size
        // Inside the also block, host refers to the field, so the host is closed after the test
        // whether or not it passes.
        val host = initialised(room, me).also { host = it }
        host.call("start")
        host.awaitEvent("roomEvents", "onMeetingRoomJoinCompleted")
        // Each toggle call must report ok, and a failing assertion names the call.
        listOf("releaseVideoDevices", "startVideoCapture", "closeCamera", "stopVideo").forEach { assertTrue(it, host.call(it).ok) }
        // sent is a lambda, so every poll reads the batches again. It gathers the event name of
        // each entry in payload.entries.
        val sent = { batches.drop(from)
            .flatMap { it.jsonObject["payload"]!!.jsonObject["entries"]!!.jsonArray }.map { it.jsonObject["event"]!!.jsonPrimitive.content }.toSet() }
        val expected = setOf("call_join", "audio_on", "video_on", "audio_off", "video_off", "ping_stat")
        // containsAll allows extra or repeated events beyond the expected six.
        assertTrue(host.pumpUntil(20_000) { sent().containsAll(expected) })
    }
}
