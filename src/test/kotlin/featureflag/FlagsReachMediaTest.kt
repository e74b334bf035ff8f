/*
 * Gives one participant a server-side flag that forces the software encoder on a list of device
 * models, one of them this device's Build.MODEL in upper case. The test then initialises the
 * plug-in host for that participant. Through reflection it reads the private videoCodecs list of
 * the factory FactoryHolder returns, expecting only VP8.
 */
package featureflag

import android.os.Build
import io.evbenor.webrtc.FactoryHolder
import io.webrtc.PeerConnectionFactory
import io.webrtc.VideoCodecInfo
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import server.FLAGS_ENVIRONMENT_KEY
import server.identityFlags
import testing.MeetingHarness.initialised
import testing.MeetingHarness.participant
import testing.MeetingHarness.room
import testing.PluginHost

/** Flags: a flag the server sets for the participant reaches the media setup. */
@RunWith(RobolectricTestRunner::class)
class FlagsReachMediaTest {
    private var host: PluginHost? = null

    @After
    fun release() {
        host?.close()
        // Clearing the property after each test keeps the flags key from reaching later tests.
        System.clearProperty("meeting.flagsEnvironmentKey")
    }

    @Test
    fun forcingTheSoftwareEncoderLeavesTheMediaEngineOnlyItsCodecs() {
        val room = room(useHive = false)
        val me = participant(room, host = false)
        // The meeting reads this system property for its flags environment key, so it asks the
        // server that holds identityFlags.
        System.setProperty("meeting.flagsEnvironmentKey", FLAGS_ENVIRONMENT_KEY)
        identityFlags[me.id] = mapOf("mobile_force_software_encoder" to "other model, ${Build.MODEL.uppercase()}")
        try {
            host = initialised(room, me)
        } finally {
            // The flag is removed once initialisation has read it, even if initialisation throws.
            identityFlags.remove(me.id)
        }
        @Suppress("UNCHECKED_CAST")
        val codecs = PeerConnectionFactory::class.java.getDeclaredField("videoCodecs").apply { isAccessible = true }
            .get(FactoryHolder.factory()) as List<VideoCodecInfo>
        assertEquals(listOf("VP8"), codecs.map { it.name })
    }
}
