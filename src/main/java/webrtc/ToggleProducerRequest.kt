/*
 * Wraps a native WebRTC peer connection so callers use suspend functions and hot flows instead of
 * native callbacks. The native observer forwards each event with tryEmit into shared flows, which
 * the extension properties near the end expose as read-only Flow. SDP create and set calls, and
 * stats calls, suspend until a native callback resumes the coroutine. Native transceivers are
 * wrapped once and cached, which lets onAddTrack find the wrapper for a receiver by reference.
 * Enums cross between the two sides by ordinal, so each pair must list its entries in the same
 * order.
 */
package webrtc

import io.evbenor.webrtc.FactoryHolder
import io.webrtc.AudioTrack
import io.webrtc.DataChannel as NativeDataChannel
import io.webrtc.IceCandidate as NativeIceCandidate
import io.webrtc.MediaConstraints
import io.webrtc.MediaStream as NativeMediaStream
import io.webrtc.MediaStreamTrack
import io.webrtc.PeerConnection
import io.webrtc.RTCStatsReport
import io.webrtc.RtpReceiver as NativeRtpReceiver
import io.webrtc.RtpTransceiver as NativeRtpTransceiver
import io.webrtc.SdpObserver
import io.webrtc.SessionDescription as NativeSessionDescription
import io.webrtc.VideoTrack
import java.util.concurrent.ConcurrentHashMap
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow

/**
 * The peer connection. Its events are hot flows: an event with no collector is dropped, but for
 * the last track event, which a later collector still gets.
 */
class ToggleProducerRequest(configuration: RtcConfiguration) {
    /**
     * replay = 1 keeps the newest track event for collectors that subscribe later. The extra
     * buffer lets tryEmit return at once while up to EVENT_BUFFER events wait for slow collectors;
     * past that, tryEmit returns false and the event is lost.
     */
    internal val trackEvents = MutableSharedFlow<TrackEvent>(replay = 1, extraBufferCapacity = EVENT_BUFFER)
    /**
     * No replay here, so a candidate emitted while nothing collects is gone for good.
     */
    internal val iceCandidates = MutableSharedFlow<IceCandidate>(extraBufferCapacity = EVENT_BUFFER)
    internal val iceConnectionStates = MutableSharedFlow<IceConnectionState>(extraBufferCapacity = EVENT_BUFFER)
    internal val iceGatheringStates = MutableSharedFlow<IceGatheringState>(extraBufferCapacity = EVENT_BUFFER)
    internal val negotiationEvents = MutableSharedFlow<Unit>(extraBufferCapacity = EVENT_BUFFER)
    internal val dataChannels = MutableSharedFlow<DataChannel>(extraBufferCapacity = EVENT_BUFFER)

    /** One wrapper per native transceiver, so callers get the same object every time. */
    private val wrappers = ConcurrentHashMap<NativeRtpTransceiver, RtpTransceiver>()

    /**
     * Property initializers run top to bottom, so the flows and the wrapper cache above already
     * exist by the time any observer callback can fire.
     */
    private val android: PeerConnection = FactoryHolder.factory().createPeerConnection(
        configuration.toNative(),
        object : PeerConnection.Observer {
            override fun onIceConnectionChange(newState: PeerConnection.IceConnectionState) {
                // Mapped by position: a native state with ordinal 3 becomes
                // IceConnectionState.entries[3], and an index past the end throws
                // IndexOutOfBoundsException.
                iceConnectionStates.tryEmit(IceConnectionState.entries[newState.ordinal])
            }

            override fun onIceGatheringChange(newState: PeerConnection.IceGatheringState) {
                iceGatheringStates.tryEmit(IceGatheringState.entries[newState.ordinal])
            }

            override fun onIceCandidate(candidate: NativeIceCandidate) {
                // Only the three fields are carried over, so collectors receive a plain value.
                iceCandidates.tryEmit(IceCandidate(candidate.sdpMid, candidate.sdpMLineIndex, candidate.sdp))
            }

            override fun onDataChannel(dataChannel: NativeDataChannel) {
                dataChannels.tryEmit(DataChannel(dataChannel))
            }

            override fun onRenegotiationNeeded() {
                negotiationEvents.tryEmit(Unit)
            }

            override fun onAddTrack(receiver: NativeRtpReceiver, mediaStreams: Array<NativeMediaStream>) {
                // The reference comparison finds the cached wrapper that holds this native
                // receiver. first throws NoSuchElementException when no transceiver matches.
                val transceiver = transceivers().first { it.transceiver.android === receiver }
                // A transceiver with no track ends the callback without emitting.
                val track = transceiver.transceiver.track ?: return
                // Each native stream is wrapped and given the track before the event is built.
                val streams = mediaStreams.map { MediaStream2(it).apply { addTrack(track) } }
                trackEvents.tryEmit(RtpTransceiverInfo(transceiver.transceiver, streams, track, transceiver, transceiver.mid))
            }
        },
    )!!

    val localDescription: SessionDescription?
        get() = android.localDescription?.toSessionDescription()

    /**
     * The coroutine stays suspended until DescriptionObserver gets success or failure. The
     * constraints passed are always empty.
     */
    suspend fun createOffer(options: OfferOptions): SessionDescription = suspendCoroutine {
        android.createOffer(DescriptionObserver(it), MediaConstraints())
    }

    suspend fun createAnswer(options: OfferOptions): SessionDescription = suspendCoroutine {
        android.createAnswer(DescriptionObserver(it), MediaConstraints())
    }

    /**
     * Typed Unit so that onSetSuccess's cast of Unit to T holds.
     */
    suspend fun setLocalDescription(description: SessionDescription) = suspendCoroutine<Unit> {
        android.setLocalDescription(DescriptionObserver(it), description.toNative())
    }

    suspend fun setRemoteDescription(description: SessionDescription) = suspendCoroutine<Unit> {
        android.setRemoteDescription(DescriptionObserver(it), description.toNative())
    }

    /** Adds a transceiver sending track, or of kind when there is no track. */
    fun addTransceiver(track: MediaTrackBase?, kind: TrackKind, init: RtpTransceiverInit): RtpTransceiver {
        // The direction is mapped by ordinal, and the streams are passed by their native ids.
        val nativeInit = NativeRtpTransceiver.RtpTransceiverInit(
            NativeRtpTransceiver.RtpTransceiverDirection.entries[init.direction.ordinal],
            init.streams.map { it.android.id },
            init.sendEncodings.map { it.toNative() },
        )
        // With a track, the new transceiver sends that track. Without one, it is created from the
        // media type alone.
        val native = if (track != null) {
            android.addTransceiver(track.android, nativeInit)
        } else {
            // Any kind other than Audio is treated as video.
            val mediaType = if (kind == TrackKind.Audio) MediaStreamTrack.MediaType.MEDIA_TYPE_AUDIO else MediaStreamTrack.MediaType.MEDIA_TYPE_VIDEO
            android.addTransceiver(mediaType, nativeInit)
        }
        return wrap(native)
    }

    fun transceivers(): List<RtpTransceiver> = android.transceivers.map { wrap(it) }

    /**
     * getOrPut on a concurrent map keeps the first wrapper stored for a native object, so repeated
     * calls return that same instance.
     */
    private fun wrap(native: NativeRtpTransceiver): RtpTransceiver = wrappers.getOrPut(native) {
        // The receiver's track is read only once, when the wrapper is first made. Tracks that are
        // neither audio nor video give null.
        val track = when (val receiverTrack = native.receiver.track()) {
            is AudioTrack -> AudioTrackWrapper(receiverTrack)
            is VideoTrack -> ProducerState(receiverTrack, null)
            else -> null
        }
        RtpTransceiver(native, RtpSender(native.sender), RtpReceiver(native.receiver, track))
    }

    /**
     * Returns the native connection's own success flag.
     */
    fun removeTrack(sender: RtpSender): Boolean = android.removeTrack(sender.android)

    fun removeSender(sender: RtpSender): Boolean = removeTrack(sender)

    fun createDataChannel(label: String): DataChannel? =
        android.createDataChannel(label, NativeDataChannel.Init())?.let { DataChannel(it) }

    fun iceConnectionState(): IceConnectionState = IceConnectionState.entries[android.iceConnectionState().ordinal]

    /**
     * The native stats callback resumes the coroutine with the converted report.
     */
    suspend fun getStats(): ProducerResponse = suspendCoroutine { continuation ->
        android.getStats { continuation.resume(it.toProducerResponse()) }
    }

    suspend fun getReceiverStats(receiver: RtpReceiver): ProducerResponse = suspendCoroutine { continuation ->
        android.getStats(receiver.android) { continuation.resume(it.toProducerResponse()) }
    }

    suspend fun getSenderStats(sender: RtpSender): ProducerResponse = suspendCoroutine { continuation ->
        android.getStats(sender.android) { continuation.resume(it.toProducerResponse()) }
    }

    suspend fun getProducer(receiver: RtpReceiver): ProducerResponse = getReceiverStats(receiver)

    suspend fun getConsumer(sender: RtpSender): ProducerResponse = getSenderStats(sender)

    fun close() {
        // close shuts the connection down, and dispose then frees the native object, so no call
        // should follow.
        android.close()
        android.dispose()
    }

    /** Resumes with the created description, with Unit once one is set, or with the failure. */
    private class DescriptionObserver<T>(private val continuation: Continuation<T>) : SdpObserver {
        /**
         * Create calls need T to be SessionDescription. A different T would make this cast fail at
         * the caller.
         */
        @Suppress("UNCHECKED_CAST")
        override fun onCreateSuccess(sdp: NativeSessionDescription) = continuation.resume(sdp.toSessionDescription() as T)

        @Suppress("UNCHECKED_CAST")
        override fun onSetSuccess() = continuation.resume(Unit as T)

        /**
         * The native error text is raised as IllegalStateException from the suspended call.
         */
        override fun onCreateFailure(error: String) = continuation.resumeWithException(IllegalStateException(error))

        override fun onSetFailure(error: String) = continuation.resumeWithException(IllegalStateException(error))
    }

    private companion object {
        /**
         * The buffer size applies to each flow separately.
         */
        const val EVENT_BUFFER = 64
    }
}

/**
 * Typed as Flow, so code outside the class can collect but cannot emit.
 */
val ToggleProducerRequest.onTrack: Flow<TrackEvent>
    get() = trackEvents

val ToggleProducerRequest.onIceCandidate: Flow<IceCandidate>
    get() = iceCandidates

val ToggleProducerRequest.onIceConnectionStateChange: Flow<IceConnectionState>
    get() = iceConnectionStates

val ToggleProducerRequest.onIceGatheringState: Flow<IceGatheringState>
    get() = iceGatheringStates

val ToggleProducerRequest.onNegotiationNeeded: Flow<Unit>
    get() = negotiationEvents

val ToggleProducerRequest.onDataChannel: Flow<DataChannel>
    get() = dataChannels

object PeerConnectionFlows {
    /** The peer connection's track events. */
    fun toEntryFlow(peerConnection: ToggleProducerRequest): Flow<RtpTransceiverInfo> = peerConnection.onTrack
}

/**
 * Each ICE server is built from its urls, its username, and its credential as the password.
 */
private fun RtcConfiguration.toNative() = PeerConnection.RTCConfiguration(
    iceServers.map { PeerConnection.IceServer.builder(it.urls).setUsername(it.username).setPassword(it.credential).createIceServer() },
).also {
    // Each policy is mapped by ordinal, so the enums on both sides must list their values in the
    // same order.
    it.bundlePolicy = PeerConnection.BundlePolicy.entries[bundlePolicy.ordinal]
    it.rtcpMuxPolicy = PeerConnection.RtcpMuxPolicy.entries[rtcpMuxPolicy.ordinal]
    it.iceTransportsType = PeerConnection.IceTransportsType.entries[iceTransportPolicy.ordinal]
}

/**
 * The type is mapped by ordinal, and the SDP text passes through unchanged.
 */
private fun NativeSessionDescription.toSessionDescription() = SessionDescription(SdpType.entries[type.ordinal], description)

private fun SessionDescription.toNative() = NativeSessionDescription(NativeSessionDescription.Type.entries[type.ordinal], sdp)

/**
 * Each stat keeps its map key, its microsecond timestamp, its type, its id and its members map.
 */
private fun RTCStatsReport.toProducerResponse() = ProducerResponse(
    timestampUs,
    statsMap.mapValues { (_, stat) -> RtcStats(stat.timestampUs, stat.type, stat.id, stat.members) },
)
