/*
 * Loads a Device with router RTP capabilities parsed from JSON and checks what it keeps. It keeps
 * the codecs the local WebRTC factory supports, under the router's payload types, with each RTX
 * entry following its kept codec, and only matching header extensions. A before-hook creates the
 * application-context provider and then initialises the shared factory before each test. A router
 * that offers no video limits the device to audio, and a malformed codec makes load throw and
 * leaves the device unloaded.
 */
package io.evbenor.media

import app.evbenor.presign.BaseHttpClient
import app.support.MediaType
import app.support.RtpCapabilities
import app.support.TextSink
import io.evbenor.webrtc.ApplicationContextHolder
import io.evbenor.webrtc.FactoryHolder
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.ConscryptMode

/** The second engine's device loaded with a router's RTP capabilities as the room node sends them. */
@RunWith(RobolectricTestRunner::class)
@ConscryptMode(ConscryptMode.Mode.OFF) // an OkHttp test earlier in the same JVM leaves Conscrypt unusable
class DeviceCapabilitiesTest {
    /**
     * Discards every message, so the device's logging stays silent during tests.
     */
    private object Quiet : TextSink {
        override fun emit(message: String) {}
        override fun report(message: String) {}
        override fun accept(message: String) {}
    }

    /**
     * Opus offers nack besides transport-cc, and the first test expects only transport-cc to
     * remain on the device.
     */
    private val opus = """{"kind":"audio","mimeType":"audio/opus","clockRate":48000,"channels":2,"preferredPayloadType":100,
        "rtcpFeedback":[{"type":"transport-cc"},{"type":"nack"}]}"""
    /**
     * The first test expects VP9 (103) and the packetization-mode 0 H264 (105) to be dropped; the
     * RTX entries 102 and 108 point at 101 and 107 through apt.
     */
    private val video = """
        {"kind":"video","mimeType":"video/VP8","clockRate":90000,"preferredPayloadType":101,
         "rtcpFeedback":[{"type":"nack"},{"type":"nack","parameter":"pli"},{"type":"goog-remb"}]},
        {"kind":"video","mimeType":"video/rtx","clockRate":90000,"preferredPayloadType":102,"parameters":{"apt":101}},
        {"kind":"video","mimeType":"video/VP9","clockRate":90000,"preferredPayloadType":103,"parameters":{"profile-id":2}},
        {"kind":"video","mimeType":"video/H264","clockRate":90000,"preferredPayloadType":105,
         "parameters":{"packetization-mode":0,"profile-level-id":"42e01f"}},
        {"kind":"video","mimeType":"video/H264","clockRate":90000,"preferredPayloadType":107,
         "parameters":{"packetization-mode":1,"profile-level-id":"42e01f","level-asymmetry-allowed":1}},
        {"kind":"video","mimeType":"video/rtx","clockRate":90000,"preferredPayloadType":108,"parameters":{"apt":107}}"""

    /**
     * Parses with the client's shared JSON configuration. The three header extensions give mid for
     * audio and video plus video orientation, and the test expects only the two mid entries to
     * remain, both with id 1.
     */
    private fun router(codecs: String) = BaseHttpClient.defaultConfig.decodeFromString(
        RtpCapabilities.serializer(),
        """{"codecs":[$codecs],"headerExtensions":[
            {"kind":"audio","uri":"urn:ietf:params:rtp-hdrext:sdes:mid","preferredId":1,"preferredEncrypt":false,"direction":"sendrecv"},
            {"kind":"video","uri":"urn:ietf:params:rtp-hdrext:sdes:mid","preferredId":1,"preferredEncrypt":false,"direction":"sendrecv"},
            {"kind":"video","uri":"urn:3gpp:video-orientation","preferredId":11,"preferredEncrypt":false,"direction":"sendrecv"}]}""",
    )

    @Before
    fun factory() {
        // Runs before each test: creates the ApplicationContextHolder provider, then initialises
        // the factory with hardware encoding and decoding requested, since both software flags are
        // false.
        Robolectric.buildContentProvider(ApplicationContextHolder::class.java).create()
        FactoryHolder.initialize(useSoftwareEncoder = false, useSoftwareDecoder = false)
    }

    @Test
    fun theDeviceKeepsTheRoutersCodecsItHasWithTheRoutersPayloadTypes() = runBlocking {
        val device = Device(Quiet)
        device.load(router("$opus,$video"))

        val caps = device.deviceSupplier()!!
        // VP9 and the H264 of another packetization mode are not the device's; each kept codec
        // brings its RTX along, both under the router's payload types.
        assertEquals(
            listOf("audio/opus" to 100, "video/VP8" to 101, "video/rtx" to 102, "video/H264" to 107, "video/rtx" to 108),
            caps.codecs!!.map { it.mimeType to it.preferredPayloadType },
        )
        // Each RTX apt names the payload type of its kept codec, 101 and 107, exactly as the
        // router sent them; the other codecs have no apt.
        assertEquals(listOf(null, null, "101", null, "107"), caps.codecs!!.map { it.parameters["apt"]?.content })
        assertEquals(listOf("transport-cc"), caps.codecs!![0].rtcpFeedback.map { it.type })
        assertEquals(listOf(MediaType.RTCRtpMediaTypeAudio to 1, MediaType.RTCRtpMediaTypeVideo to 1), caps.headerExtensions.map { it.kind to it.localId })
        // With both an audio and a video codec kept, the device can produce either kind.
        assertTrue(device.canProduce(MediaType.RTCRtpMediaTypeAudio) && device.canProduce(MediaType.RTCRtpMediaTypeVideo))
    }

    @Test
    fun aRouterWithoutSharedVideoOrWithABadCodecLimitsOrStopsTheDevice() = runBlocking {
        val audioOnly = Device(Quiet)
        audioOnly.load(router(opus))
        assertTrue(audioOnly.canProduce(MediaType.RTCRtpMediaTypeAudio))
        // Only opus was offered, so no video codec is shared and video production is refused.
        assertFalse(audioOnly.canProduce(MediaType.RTCRtpMediaTypeVideo))

        val bad = Device(Quiet)
        assertThrows(Exception::class.java) {
            // This mimeType lacks the kind prefix, and load must throw on it. The inner
            // runBlocking is needed because assertThrows takes a plain, non-suspending lambda.
            runBlocking { bad.load(router("""{"kind":"video","mimeType":"VP8","clockRate":90000,"preferredPayloadType":101}""")) }
        }
        // A failed load must leave the device reporting itself as not loaded.
        assertFalse(bad.isLoaded())
    }
}
