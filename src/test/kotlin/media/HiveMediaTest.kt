package media

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import io.evbenor.core.media.ScreenCaptureActivity
import io.evbenor.core.media.ScreenCaptureService
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowCameraCharacteristics
import testing.MeetingHarness.initialised
import testing.MeetingHarness.participant
import testing.MeetingHarness.room
import testing.PluginHost

/** Devices, screen share (its refusal, start and end on the sharer's self events too) and other peers' media on the socket-service (hive) room; screen share and other peers' media on the room-node room too. */
@RunWith(RobolectricTestRunner::class)
class HiveMediaTest {
    private val hosts = mutableListOf<PluginHost>()

    @Before
    fun grant() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
        // The device's two cameras: "0" back, "1" front.
        val cameras = shadowOf(app.getSystemService(CameraManager::class.java))
        listOf(CameraCharacteristics.LENS_FACING_BACK, CameraCharacteristics.LENS_FACING_FRONT).forEachIndexed { id, facing ->
            cameras.addCamera("$id", ShadowCameraCharacteristics.newCameraCharacteristics().also { shadowOf(it).set(CameraCharacteristics.LENS_FACING, facing) })
        }
    }

    @After
    fun release() = hosts.forEach { it.close() }

    /** Host A and peer B joined to the hive (or room-node) room; B listens to participant events. */
    private fun joined(useHive: Boolean = true): Pair<PluginHost, PluginHost> {
        val room = room(useHive)
        val a = initialised(room, participant(room, host = true)).also { hosts += it }
        val b = initialised(room, participant(room, host = false)).also { hosts += it }
        b.call("addParticipantEventsListener")
        a.call("start"); assertNotNull(a.awaitEvent("roomEvents", "onMeetingRoomJoinCompleted"))
        b.call("start"); assertNotNull(b.awaitEvent("roomEvents", "onMeetingRoomJoinCompleted"))
        return a to b
    }

    /** Calls [method] on [a] and waits for [b]'s participant events after that to contain [text]. */
    private fun seenAfter(a: PluginHost, b: PluginHost, method: String, text: String): Boolean {
        val from = b.events["participantEvents"].orEmpty().size
        assertTrue(method, a.call(method).ok)
        return b.pumpUntil(10_000) { b.events["participantEvents"].orEmpty().drop(from).any { text in it.toString() } }
    }

    @Test
    fun switchCameraAndSelectDevices() {
        val (a, _) = joined()
        a.call("addSelfEventsListener")
        assertTrue(a.call("startVideoCapture").ok)
        val before = a.call("getSelectedVideoDevice").value
        assertTrue(a.call("refreshVideoDevices").ok)
        assertNotNull(a.awaitEvent("selfEvents", "onVideoDeviceChanged"))
        val after = a.call("getSelectedVideoDevice").value
        assertNotEquals(before, after)
        assertTrue((a.call("getVideoDevices").value as List<*>).contains(after))
        val audio = a.call("getAudioDevices").value as List<*>
        assertTrue(a.call("setAudioDevice", audio.last()).ok)
        assertEquals(audio.last(), a.call("getSelectedAudioDevice").value)
    }

    /** A's camera goes on and off before A joins; turned on after the join, B sees it on. */
    @Test
    fun cameraOffBeforeJoiningGoesOnAgain() {
        val room = room(true)
        val a = initialised(room, participant(room, host = true)).also { hosts += it }
        val b = initialised(room, participant(room, host = false)).also { hosts += it }
        b.call("addParticipantEventsListener")
        listOf("startVideoCapture", "stopVideo").forEach { assertTrue(it, a.call(it).ok); a.pump(500) }
        a.call("start"); assertNotNull(a.awaitEvent("roomEvents", "onMeetingRoomJoinCompleted"))
        b.call("start"); assertNotNull(b.awaitEvent("roomEvents", "onMeetingRoomJoinCompleted"))
        assertTrue("A's video is on at B", seenAfter(a, b, "startVideoCapture", "videoEnabled=true"))
    }

    /** [a] asks to share its screen, and the user answers the system's capture prompt with [result]: the activity asks, and a granted capture goes through the service. */
    private fun shareAnswered(a: PluginHost, result: Int) {
        assertTrue(a.call("releaseVideo").ok)
        val app = shadowOf(RuntimeEnvironment.getApplication())
        var ask: Intent? = null
        assertTrue("capture prompt", a.pumpUntil(10_000) { ask = app.nextStartedActivity; ask?.component?.className == ScreenCaptureActivity::class.java.name })
        val activity = Robolectric.buildActivity(ScreenCaptureActivity::class.java, ask).setup().get()
        val prompt = shadowOf(activity).nextStartedActivityForResult
        shadowOf(activity).receiveResult(prompt.intent, result, Intent("answer"))
        if (result == Activity.RESULT_OK) Robolectric.buildService(ScreenCaptureService::class.java, app.nextStartedService).create().startCommand(0, 1)
    }

    /**
     * A refused share fails on A's self events; a granted one reaches B's participant events and A's self events, and so
     * does its end. With [cameraOffFirst], A's audio goes on, then its camera on and off before the share (the send
     * transport then holds a closed producer after an open one) and on again while sharing.
     */
    private fun screenShareAppearsAndGoes(useHive: Boolean, cameraOffFirst: Boolean = false) {
        val (a, b) = joined(useHive)
        if (cameraOffFirst) {
            assertTrue("A's audio is on at B", seenAfter(a, b, "releaseVideoDevices", "audioEnabled=true"))
            assertTrue("A's video is on at B", seenAfter(a, b, "startVideoCapture", "videoEnabled=true"))
            assertTrue("A's video is off at B", seenAfter(a, b, "stopVideo", "videoEnabled=false"))
        }
        a.call("addSelfEventsListener")
        // A fresh app: no capture grant from an earlier test, so the prompt shows.
        Class.forName("io.evbenor.core.media.UserMediaImpl").getDeclaredField("screenCaptureIntent").apply { isAccessible = true }.set(null, null)
        val from = b.events["participantEvents"].orEmpty().size
        val seen = { name: String -> b.names("participantEvents").drop(from).contains(name) }
        shareAnswered(a, Activity.RESULT_CANCELED)
        assertEquals(mapOf("reason" to "cancelled by user"), a.awaitEvent("selfEvents", "onScreenShareStartFailed", 10_000)?.get("args"))
        shareAnswered(a, Activity.RESULT_OK)
        assertTrue("screen share appears", b.pumpUntil(10_000) { seen("onScreenShareStarted") })
        assertNotNull(a.awaitEvent("selfEvents", "onScreenShareStarted", 10_000))
        if (cameraOffFirst) assertTrue("A's video is on again at B", seenAfter(a, b, "startVideoCapture", "videoEnabled=true"))
        assertTrue(a.call("pauseVideo").ok)
        assertTrue("screen share goes", b.pumpUntil(10_000) { seen("onScreenShareEnded") })
        assertNotNull(a.awaitEvent("selfEvents", "onScreenShareStopped", 10_000))
        assertEquals(listOf("onScreenShareStartFailed", "onScreenShareStarted", "onScreenShareStopped"), a.names("selfEvents").filter { it.startsWith("onScreenShare") })
    }

    @Test
    fun startAndStopScreenShare() = screenShareAppearsAndGoes(useHive = true)

    /** On the room node the share comes after the camera went off, and the camera goes on again during it. */
    @Test
    fun startAndStopScreenShareOnRoomNode() = screenShareAppearsAndGoes(useHive = false, cameraOffFirst = true)

    /** B's client-side consumers (plug-in → facade → client → core → media engine). */
    private fun consumers(h: PluginHost): Map<*, *> {
        fun Any.field(name: String) = javaClass.getDeclaredField(name).apply { isAccessible = true }.get(this)
        val core = h.plugin.field("facade")!!.field("client")!!.field("core")!!
        return core.javaClass.getMethod("getMediaUtils").invoke(core).field("consumers") as Map<*, *>
    }

    private fun otherPeersMediaComesAndGoes(useHive: Boolean) {
        val (a, b) = joined(useHive)
        assertTrue("A's video is on at B", seenAfter(a, b, "startVideoCapture", "videoEnabled=true"))
        assertTrue("B consumes A's video", b.pumpUntil(10_000) { consumers(b).isNotEmpty() })
        assertTrue(a.call("stop").ok)
        assertTrue("B's consumers close", b.pumpUntil(10_000) { consumers(b).isEmpty() })
    }

    @Test
    fun receiveOtherPeersMedia() = otherPeersMediaComesAndGoes(useHive = true)

    @Test
    fun receiveOtherPeersMediaOnRoomNode() = otherPeersMediaComesAndGoes(useHive = false)
}
