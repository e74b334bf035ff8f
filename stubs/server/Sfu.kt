// Part of the replacement meeting server (a stand-in for the meeting backend, which can't be had
// here): what both SFUs (SfuHive for the socket service, SfuRoomNode for the room node) share. Each
// keeps its media state on one thread of its own (SfuLoop), so requests, data-channel messages,
// acks and the watch on the room's peers never race; nothing run on it blocks.
package server

import io.webrtc.DefaultVideoDecoderFactory
import io.webrtc.DefaultVideoEncoderFactory
import io.webrtc.MediaConstraints
import io.webrtc.MediaStreamTrack
import io.webrtc.PeerConnection
import io.webrtc.PeerConnectionFactory
import io.webrtc.SdpObserver
import io.webrtc.SessionDescription
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit

class SfuLoop(name: String) {
    private val executor = Executors.newSingleThreadScheduledExecutor { Thread(it, name).apply { isDaemon = true } }

    /** Runs [block] on the loop and waits for its result (its exception is thrown here). */
    fun <T> call(block: () -> T): T = try {
        executor.submit<T>(block).get()
    } catch (e: java.util.concurrent.ExecutionException) {
        throw e.cause ?: e
    }

    fun post(block: () -> Unit) {
        executor.execute { guarded(block) }
    }

    fun schedule(millis: Long, block: () -> Unit): ScheduledFuture<*> = executor.schedule({ guarded(block) }, millis, TimeUnit.MILLISECONDS)

    fun every(millis: Long, block: () -> Unit) {
        executor.scheduleWithFixedDelay({ guarded(block) }, millis, millis, TimeUnit.MILLISECONDS)
    }

    fun stop() {
        executor.shutdownNow()
    }

    private fun guarded(block: () -> Unit) = try {
        block()
    } catch (e: Exception) {
        println("sfu: ${e.javaClass.simpleName}: ${e.message}")
    }
}

/** The server end of the peer connections: the io.webrtc stand-in, with the codecs a device offers (VP8, H264, opus). */
object SfuMedia {
    val factory: PeerConnectionFactory = PeerConnectionFactory.builder()
        .setVideoEncoderFactory(DefaultVideoEncoderFactory(null, true, true))
        .setVideoDecoderFactory(DefaultVideoDecoderFactory(null))
        .createPeerConnectionFactory()

    /** The track a consumer sends to its subscriber; its id is the track id the subscriber sees. */
    fun track(kind: String, id: String): MediaStreamTrack =
        if (kind == "video") factory.createVideoTrack(id, factory.createVideoSource(false))
        else factory.createAudioTrack(id, factory.createAudioSource(MediaConstraints()))
}

private class SdpResult : SdpObserver {
    var description: SessionDescription? = null
    var error: String? = null

    override fun onCreateSuccess(sdp: SessionDescription) {
        description = sdp
    }

    override fun onSetSuccess() = Unit

    override fun onCreateFailure(error: String) {
        this.error = error
    }

    override fun onSetFailure(error: String) {
        this.error = error
    }

    fun check() = error?.let { throw IllegalStateException(it) }
}

/** Applies the remote offer and answers it; returns the answer's SDP. */
fun PeerConnection.answerOffer(sdp: String): String {
    setRemote(SessionDescription.Type.OFFER, sdp)
    val result = SdpResult()
    createAnswer(result, MediaConstraints())
    result.check()
    val set = SdpResult()
    setLocalDescription(set, result.description!!)
    set.check()
    return result.description!!.description
}

/** Makes an offer and sets it as the local description; returns its SDP. */
fun PeerConnection.makeOffer(): String {
    val result = SdpResult()
    createOffer(result, MediaConstraints())
    result.check()
    val set = SdpResult()
    setLocalDescription(set, result.description!!)
    set.check()
    return result.description!!.description
}

fun PeerConnection.setRemote(type: SessionDescription.Type, sdp: String) {
    val result = SdpResult()
    setRemoteDescription(result, SessionDescription(type, sdp))
    result.check()
}
