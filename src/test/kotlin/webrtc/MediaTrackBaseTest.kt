/*
 * Checks that stopping a ProducerState ends its video track once: the ended state keeps the
 * enabled flag last set, a second stop leaves the very same state object, and an ended event
 * arrives within a second.
 */
package webrtc

import io.webrtc.PeerConnectionFactory
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test

class MediaTrackBaseTest {
    private val factory = PeerConnectionFactory.builder().createPeerConnectionFactory()

    @Test
    fun stopEndsTheTrackOnceKeepingItsLastEnabledFlag() = runBlocking {
        val track = ProducerState(factory.createVideoTrack("video", factory.createVideoSource(false)), null)
        // The native track starts enabled, so only the change to false and back reaches the state.
        track.setEnabled(true)
        assertFalse(currentState(track).enabled)
        track.setEnabled(false)
        track.setEnabled(true)

        track.stop()
        val ended = currentState(track)
        assertTrue(ended is ProduceRequest.Ended && ended.enabled)
        track.stop()
        // assertSame compares identity, so a second stop that built a new but equal state would
        // fail here.
        assertSame(ended, currentState(track))
        withTimeout(1000) { track.endedEvents().first() }
    }
}
