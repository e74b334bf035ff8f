// Stand-in for the native WebRTC library (io.webrtc), which runs only on a device: transceivers,
// senders, receivers, data channels, descriptions and stats reports.
package io.webrtc

import java.nio.ByteBuffer
import java.util.UUID
import kotlin.random.Random

class RtpParameters internal constructor(val encodings: List<Encoding>) {
    class Encoding(var rid: String?, var active: Boolean, var scaleResolutionDownBy: Double?) {
        var bitratePriority: Double = 1.0
        var numTemporalLayers: Int? = null
        var ssrc: Long? = null
    }
}

class RtpSender internal constructor(private var track: MediaStreamTrack?, private var encodings: List<RtpParameters.Encoding>) {
    private val id = track?.id() ?: UUID.randomUUID().toString()

    /**
     * Each read wraps the sender's own Encoding objects, so changing them alters the sender
     * without setParameters, whereas the library hands out a copy.
     */
    val parameters: RtpParameters
        get() = RtpParameters(encodings)

    fun id(): String = id

    fun track(): MediaStreamTrack? = track

    fun setTrack(track: MediaStreamTrack?, takeOwnership: Boolean): Boolean {
        this.track = track
        return true
    }

    /**
     * Always succeeds, whereas the library checks the new parameters and returns false when it
     * rejects them.
     */
    fun setParameters(parameters: RtpParameters): Boolean {
        encodings = parameters.encodings
        return true
    }
}

class RtpReceiver internal constructor(private val track: MediaStreamTrack) {
    fun track(): MediaStreamTrack = track
}

/**
 * Each send encoding gets its own SSRC, and for video an RTX SSRC beside it. The receiver's track
 * exists from the start and ends when the transceiver stops.
 */
class RtpTransceiver internal constructor(
    internal val mediaType: MediaStreamTrack.MediaType,
    direction: RtpTransceiverDirection,
    internal val streamIds: List<String>,
    sendEncodings: List<RtpParameters.Encoding>,
    track: MediaStreamTrack?,
    receiverTrackId: String,
) {
    enum class RtpTransceiverDirection { SEND_RECV, SEND_ONLY, RECV_ONLY, INACTIVE, STOPPED }

    class RtpTransceiverInit(
        internal val direction: RtpTransceiverDirection,
        internal val streamIds: List<String>,
        internal val sendEncodings: List<RtpParameters.Encoding>,
    )

    internal val kind = if (mediaType == MediaStreamTrack.MediaType.MEDIA_TYPE_AUDIO) "audio" else "video"
    internal val rtxSsrcs = mutableMapOf<Long, Long>()
    internal var remoteTrackId: String? = null
    internal var remoteSsrc: Long? = null

    var mid: String? = null
        internal set
    val sender = RtpSender(track, sendEncodings.ifEmpty { listOf(RtpParameters.Encoding(null, true, null)) }.onEach {
        val ssrc = newSsrc()
        it.ssrc = ssrc
        if (kind == "video") rtxSsrcs[ssrc] = newSsrc()
    })
    val receiver = RtpReceiver(if (kind == "audio") AudioTrack(receiverTrackId) else VideoTrack(receiverTrackId))
    var direction: RtpTransceiverDirection = direction
        private set
    val isStopped: Boolean
        get() = direction == RtpTransceiverDirection.STOPPED

    fun setDirection(newDirection: RtpTransceiverDirection): Boolean {
        if (isStopped) return false
        direction = newDirection
        return true
    }

    fun stop() {
        direction = RtpTransceiverDirection.STOPPED
        receiver.track().currentState = MediaStreamTrack.State.ENDED
    }

    internal val sends: Boolean
        get() = direction == RtpTransceiverDirection.SEND_RECV || direction == RtpTransceiverDirection.SEND_ONLY

    internal val receives: Boolean
        get() = direction == RtpTransceiverDirection.SEND_RECV || direction == RtpTransceiverDirection.RECV_ONLY

    private fun newSsrc() = Random.nextLong(1, 0xFFFFFFFFL)
}

/**
 * Opens once its peer connection has ICE connected. Messages go to the channel at the other end,
 * which exists when the other end is a peer connection of this process.
 */
class DataChannel internal constructor(private val label: String, private val id: Int) {
    class Init

    class Buffer(val data: ByteBuffer, val binary: Boolean)

    enum class State { CONNECTING, OPEN, CLOSING, CLOSED }

    interface Observer {
        fun onStateChange()
        fun onMessage(buffer: Buffer)
    }

    private var observer: Observer? = null
    private var state = State.CONNECTING
    internal var remote: DataChannel? = null

    fun label(): String = label

    fun id(): Int = id

    fun state(): State = state

    fun registerObserver(observer: Observer) {
        this.observer = observer
    }

    fun send(buffer: Buffer): Boolean {
        if (state != State.OPEN) return false
        val bytes = ByteArray(buffer.data.remaining())
        buffer.data.duplicate().get(bytes)
        // Delivery is synchronous, on the sending thread, and true is returned even when there is
        // no other end, whereas the library sends over the network and calls back asynchronously.
        remote?.observer?.onMessage(Buffer(ByteBuffer.wrap(bytes), buffer.binary))
        return true
    }

    /**
     * Both ends go straight to CLOSED without a CLOSING state, whereas the library passes through
     * CLOSING first.
     */
    fun close() {
        remote?.changeState(State.CLOSED)
        remote = null
        changeState(State.CLOSED)
    }

    internal fun changeState(newState: State) {
        if (state == newState || state == State.CLOSED) return
        state = newState
        observer?.onStateChange()
    }
}

class SessionDescription(val type: Type, val description: String) {
    enum class Type { OFFER, PRANSWER, ANSWER, ROLLBACK }
}

interface SdpObserver {
    fun onCreateSuccess(sdp: SessionDescription)
    fun onSetSuccess()
    fun onCreateFailure(error: String)
    fun onSetFailure(error: String)
}

class IceCandidate(val sdpMid: String, val sdpMLineIndex: Int, val sdp: String)

class RTCStats(val timestampUs: Double, val type: String, val id: String, val members: Map<String, Any>)

class RTCStatsReport(val timestampUs: Double, val statsMap: Map<String, RTCStats>)

fun interface RTCStatsCollectorCallback {
    fun onStatsDelivered(report: RTCStatsReport)
}
