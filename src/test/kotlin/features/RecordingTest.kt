package features

import app.util2.DyteMobileClient
import app.util2.RecordingErrorCode
import app.util2.Result
import app.util2.SdkError
import controllers.LivestreamState
import dyte.core.feat.DyteRecording
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import testing.MeetingHarness
import testing.PluginHost

/** Recording: the host starts and stops it, and every peer's recordingEvents hear both. */
@RunWith(RobolectricTestRunner::class)
class RecordingTest {
    private val hosts = mutableListOf<PluginHost>()

    @After
    fun release() = hosts.forEach { it.close() }

    private fun recordingOf(peer: PluginHost): DyteRecording {
        fun Any.field(name: String): Any = javaClass.getDeclaredField(name).apply { isAccessible = true }.get(this)
        return (peer.plugin.field("facade").field("client") as DyteMobileClient).recording
    }

    private fun awaitOnBoth(peers: List<PluginHost>, name: String, action: () -> Unit) {
        val from = peers.map { it.names("recordingEvents").size }
        action()
        peers.forEachIndexed { i, peer -> assertNotNull(name, peer.awaitEvent("recordingEvents", name, from = from[i])) }
    }

    private fun startAndStop(useHive: Boolean, whileRecording: () -> Unit = {}) {
        val (host, other) = joinedPeers(useHive, "RecordingEvents", hosts)
        awaitOnBoth(listOf(host, other), "onMeetingRecordingStarted") { recordingOf(host).start() }
        assertEquals(LivestreamState.RECORDING, recordingOf(other).getState())
        whileRecording()
        awaitOnBoth(listOf(host, other), "onMeetingRecordingEnded") { recordingOf(host).stop() }
        assertEquals(LivestreamState.IDLE, recordingOf(other).getState())
    }

    @Test
    fun startAndStopReachBothPeersOverTheSocketService() = startAndStop(useHive = true)

    /** Room node: the recording is the recorder peer's presence; a peer who joins while it records finds it recording. */
    @Test
    fun startAndStopReachBothPeersOverTheRoomNode() = startAndStop(useHive = false) {
        val late = joined(MeetingHarness.room(false), false, "RecordingEvents", hosts)
        assertNotNull(late.awaitEvent("recordingEvents", "onMeetingRecordingStarted"))
    }

    /** After a stop, a recording someone else starts is the one the host's next stop ends. */
    @Test
    fun aStopEndsTheRecordingStartedElsewhereAfterAnEarlierStop() {
        startAndStop(useHive = true)
        val room = MeetingHarness.server.state.rooms.first { it.spec.name == MeetingHarness.room(true).name }
        awaitOnBoth(hosts, "onMeetingRecordingStarted") { room.startRecording() }
        awaitOnBoth(hosts, "onMeetingRecordingEnded") { recordingOf(hosts[0]).stop() }
    }

    /** A peer without the recording right is refused, and a stop with nothing recording finds no recording. */
    @Test
    fun aStartWithoutTheRightOrAStopWithoutARecordingIsRefused() {
        val (host, other) = joinedPeers(useHive = true, "RecordingEvents", hosts)
        fun code(result: Result<Unit, SdkError>) = ((result as Result.Failure).value).code
        assertEquals(RecordingErrorCode.Record_Permission_Not_Given.code, code(runBlocking { recordingOf(other).recordingController.start() }))
        assertEquals(RecordingErrorCode.No_Active_Recording_Found.code, code(runBlocking { recordingOf(host).recordingController.stop() }))
    }
}
