/*
 * Wraps one peer connection as a session that works in a single direction. init builds the
 * connection from a config and forwards its ICE, negotiation, track and data-channel callbacks as
 * HiveEvent values on the events flow. The send-side calls (send, addTrack, stopSending,
 * createAnswer) and the receive-side createOffer each check the direction that init fixed. Calls
 * that produce an offer set the local description at once and return a handler whose callback
 * later applies the remote answer and then updates the tracks map. Every flow collector runs in
 * coroutineScope, which close cancels.
 */
package minemex

import app.hive.ConnectionState
import app.hive.HiveEvent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import sdp.SdpUtils
import app.sdp.Fmtp
import app.sdp.Track
import app.support.TextSink
import webrtc.BundlePolicy
import webrtc.IceConnectionState
import webrtc.IceGatheringState
import webrtc.IceServer
import webrtc.MediaTrackBase
import webrtc.ProduceResponse
import webrtc.ProducerOptions
import webrtc.ProducerResponse
import webrtc.RtcConfiguration
import webrtc.RtcpMuxPolicy
import webrtc.SessionDescription
import webrtc.ToggleProducerRequest
import webrtc.TransceiverInit
import webrtc.TransportDirection
import webrtc.onDataChannel
import webrtc.onIceCandidate
import webrtc.onIceConnectionStateChange
import webrtc.onIceGatheringState
import webrtc.onNegotiationNeeded
import webrtc.onTrack

/**
 * init must run before any member that reads _pc or _direction, because both are lateinit and
 * reading them earlier throws.
 */
internal class HiveUnifiedPlan(
    val coroutineScope: CoroutineScope,
    private val logger: TextSink?
) : SessionBase() {
    companion object {
        /**
         * Each call of the returned lambda builds a new session with its own Default-dispatcher
         * scope, so closing one session does not cancel another.
         */
        fun factory(logger: TextSink? = null): () -> SessionBase = { HiveUnifiedPlan(CoroutineScope(Dispatchers.Default), logger) }
    }

    override val sessionId: String
        get() = "UnifiedPlan"

    /**
     * Set in init from the config; checkRecvDirection and checkSendDirection compare against it.
     */
    private lateinit var _direction: TransportDirection
    private lateinit var _pc: ToggleProducerRequest
    /**
     * A SharedFlow with no replay or buffer: emit suspends until every current subscriber has
     * taken the value, and events emitted while nobody collects are lost.
     */
    override val events = MutableSharedFlow<HiveEvent>()

    override suspend fun createOffer(localId: String): ProducerResponse {
        checkRecvDirection()

        val receiver =
            dataChannels[localId] ?: throw Error("Associated RtpReceiver not found")

        val offer = _pc.getReceiverStats(receiver)

        return offer
    }

    override suspend fun createAnswer(localId: String): ProducerResponse {
        // Allowed only on SendOnly sessions; the lookup fails with Error until send's answer
        // callback has stored the transceiver under this id.
        checkSendDirection()

        val transceiver =
            tracks[localId] ?: throw Error("Associated RtpTransceiver not found")

        val answer = _pc.getSenderStats(transceiver.sender)

        return answer
    }

    /**
     * A null track clears the sender, so it stops transmitting its previous track.
     */
    override suspend fun addTrack(localId: String, track: MediaTrackBase?) {
        checkSendDirection()

        if (track != null) {
            logger?.accept("DyteMediaClient: HiveUnifiedPlan: replaceTrack() with localId=${localId}, trackId=${track.id}")

            val transceiver =
                tracks[localId] ?: throw Error("Associated RtpTransceiver not found")

            transceiver.sender.replaceTrack(track)
        } else {
            logger?.accept("DyteMediaClient: HiveUnifiedPlan: replaceTrack() localId=$localId with no track")

            // With no track, a missing transceiver is ignored instead of throwing, unlike the
            // non-null branch.
            tracks[localId]?.sender?.replaceTrack(null)
        }
    }

    /**
     * The sender is detached and the transceiver made Inactive before the offer is created, so the
     * offer carries the stopped direction.
     */
    override suspend fun stopSending(localId: String): SdpOfferHandler {
        checkSendDirection()

        logger?.accept("DyteMediaClient: HiveUnifiedPlan: stopSending for localId: $localId")

        val transceiver =
            tracks[localId] ?: throw Error("Associated RtpTransceiver not found")

        transceiver.sender.replaceTrack(null)

        _pc.removeTrack(transceiver.sender)

        transceiver.direction = TransportDirection.Inactive

        val offer = _pc.createOffer(ProduceResponse())

        _pc.setLocalDescription(offer)

        // The tracks entry is removed only after the remote answer is applied, so the transceiver
        // can still be found while renegotiation is pending.
        return SdpOfferHandler(offer,
            {
                _pc.setRemoteDescription(it);
                tracks.remove(localId)
            })
    }

    override fun close() {
        logger?.accept("DyteMediaClient: HiveUnifiedPlan: close()")

        // close may run before init; this check avoids reading the uninitialised lateinit
        // property.
        if (this::_pc.isInitialized) {
            try {
                _pc.close()
            } catch (e: Error) {
                logger?.accept("DyteMediaClient: HiveUnifiedPlan: pc.close() $e")
            }
        }

        // Cancelling ends every collector launched by init and addEventListeners; a cancelled
        // scope cannot restart, so the instance is not usable after close.
        coroutineScope.cancel()
    }

    /**
     * There is no direction check here, but _pc must already exist, so init must have run.
     */
    override suspend fun connect(): SdpOfferHandler {
        // The channel exists while the offer is created and is closed only after the callback has
        // applied the remote description.
        val channel = _pc.createDataChannel("dyte")!!;

        val offer = _pc.createOffer(ProduceResponse())

        _pc.setLocalDescription(offer)

        return SdpOfferHandler(offer,
            {
                _pc.setRemoteDescription(it)
                channel.close()
            })

    }

    override val peerConnection: ToggleProducerRequest get() = _pc

    override suspend fun getStats() = _pc.getStats()

    override suspend fun init(config: TransceiverConfig) {
        logger?.accept("DyteMediaClient: HiveUnifiedPlan: init()")

        this._direction = config.direction

        // Each setting tries a correctly typed metadata entry, then a config field, then a
        // default. Because as? yields null for a wrong type, a metadata "iceServers" value that is
        // not a List falls through to config.encodings, and a null there gives an empty list.
        val iceServers = config.metadata?.get("iceServers") as? List<IceServer>
            ?: config.encodings
            ?: listOf()

        val iceTransportPolicy = config.metadata?.get("iceTransportPolicy") as? ProducerOptions
            ?: config.settings

            ?: ProducerOptions.All

        val bundlePolicy = config.metadata?.get("bundlePolicy") as? BundlePolicy
            ?: BundlePolicy.MaxBundle

        val rtcpMuxPolicy = (config.metadata?.get("rtcpMuxPolicy")) as? RtcpMuxPolicy
            ?: RtcpMuxPolicy.Require

        _pc = ToggleProducerRequest(
            RtcConfiguration(
                bundlePolicy, iceServers = iceServers, iceTransportPolicy = iceTransportPolicy, rtcpMuxPolicy = rtcpMuxPolicy
            )
        )

        // Track events go straight to the handler from config, not onto the events flow.
        _pc.onTrack.onEach {
            logger?.accept("DyteMediaClient: HiveUnifiedPlan: Received track event")
            config.onTrackHandler(it)
        }.launchIn(coroutineScope)

        addEventListeners()
    }

    /**
     * Both checks throw Error rather than return a flag, so the caller stops before touching the
     * connection.
     */
    private fun checkRecvDirection() {
        if (_direction != TransportDirection.RecvOnly) {
            throw Error("Method can just be called for handlers with recv direction")
        }
    }

    private fun checkSendDirection() {
        if (_direction != TransportDirection.SendOnly) {
            throw Error("Method can just be called for handlers with send direction")
        }
    }

    /**
     * Adds a SendOnly transceiver, creates and sets the local offer, then returns a rewritten copy
     * of that offer; the local description keeps the SDP as created.
     */
    override suspend fun send(binding: TrackBinding): TimedOfferHandler {
        logger?.accept("DyteMediaClient: HiveUnifiedPlan: Send for ${binding.track.kind}")

        checkSendDirection()

        // A null binding.encodings becomes an empty list, and the !! throws if addTransceiver
        // returns null.
        val transceiver = _pc.addTransceiver(
            binding.track, binding.track.kind, TransceiverInit(
                TransportDirection.SendOnly, listOf(binding.stream), binding.encodings ?: (listOf())
            )
        )!!

        val offer = _pc.createOffer(ProduceResponse())
        val offerSDP = offer.sdp

        _pc.setLocalDescription(offer)

        // for opus, turn on DTX and add NACK feedback
        val updatedOffer: SessionDescription? = if (binding.labels?.name == "opus") {
            // Only an fmtp containing exactly this substring gains usedtx=1, while the nack
            // feedback line is appended to the end of the SDP text in every case.
            val temp = offerSDP.replace(
                "minptime=10;useinbandfec=1",
                "minptime=10;useinbandfec=1;usedtx=1"
            ) + "a=rtcp-fb:111 nack" + "\r\n"

            SessionDescription(offer.type, temp)
        } else {
            null
        }

        val sdpObject = SdpUtils.parse(updatedOffer?.sdp ?: offerSDP)

        // Set from the first SSRC id of each media section of the track's kind, so when several
        // sections match, the last one wins; it stays null if none match or the section has no
        // SSRCs.
        var simulcastMid: Long? = null

        // in the media section of this track's kind, keep only the chosen codec and its parameters
        val modifiedMedias = sdpObject.media.map { m ->
            val track: Track = m;
            // The kind is lowercased before comparing with the section type, so for example an
            // audio kind matches an "audio" section.
            if (track.type == binding.track.kind.toString().lowercase()) {
                simulcastMid = track.ssrcs?.firstOrNull()?.id
                // Takes the first rtpmap whose codec equals the label name; if none matches, the
                // section is left as it was.
                val opusRtpMap = track.rtp?.firstOrNull { it.codec == binding.labels?.name };
                if (opusRtpMap != null) {
                    // Keeps only the feedback and fmtp entries bound to the chosen payload, which
                    // drops those of every other codec.
                    val rtcpFb = track.rtcpFb?.filter { it.payload.equals(opusRtpMap.payload) }?.toMutableList()
                    val rtcpParams: MutableList<Fmtp> = track.fmtp?.filter { it.payload == opusRtpMap.payload }?.toMutableList() ?: mutableListOf()

                    // Each label is added as its own fmtp entry unless an entry for this payload
                    // already has that exact config. For example, "stereo=1" is added next to an
                    // existing "minptime=10;useinbandfec=1" but skipped if it is already present.
                    binding.labels?.labels?.forEach { label ->
                        val existing = rtcpParams.find { it.config.equals(label) }
                        if (existing == null) {
                            rtcpParams.add(Fmtp(opusRtpMap.payload, label))
                        }
                    }

                    // The tracks are changed in place, so these edits reach sdpObject and the
                    // serialize call below.
                    track.rtp = listOf(opusRtpMap).toMutableList()
                    track.rtcpFb = rtcpFb
                    track.fmtp = rtcpParams.toMutableList();
                    track.payloads = opusRtpMap.payload.toString()
                }
            }

            track
        }

        val modifiedOfferSdp = SdpUtils.serialize(sdpObject)

        return TimedOfferHandler(
            SessionDescription(offer.type, modifiedOfferSdp),
            {
                _pc.setRemoteDescription(it)
                // The transceiver can be found by mid for createAnswer, addTrack and stopSending
                // only after the answer has been applied.
                tracks[transceiver.mid] = transceiver
                return@TimedOfferHandler transceiver.mid
            },
            simulcastMid
        )
    }

    /**
     * Each listener is its own collector in coroutineScope; because emit on events suspends, a
     * slow subscriber delays the handling of later callbacks.
     */
    private suspend fun addEventListeners() {
        _pc.onIceConnectionStateChange.onEach {
            logger?.accept("DyteMediaClient: HiveUnifiedPlan: IceConnectionStateChange: ${it.name}")

            // Connected and Completed both map to ConnectionState.Connected; any state not listed
            // is only logged.
            when (it) {
                IceConnectionState.Checking -> events.emit(HiveEvent(eventName = "@connectionstatechange", data = ConnectionState.Connecting))

                IceConnectionState.Connected -> events.emit(
                    HiveEvent(
                        eventName = "@connectionstatechange",
                        data = ConnectionState.Connected
                    )
                )

                IceConnectionState.Completed -> events.emit(
                    HiveEvent(
                        eventName = "@connectionstatechange",
                        data = ConnectionState.Connected
                    )
                )

                IceConnectionState.Failed -> events.emit(
                    HiveEvent(
                        eventName = "@connectionstatechange",
                        data = ConnectionState.Failed
                    )
                )

                IceConnectionState.Disconnected -> events.emit(
                    HiveEvent(
                        eventName = "@connectionstatechange",
                        data = ConnectionState.Disconnected
                    )
                )

                IceConnectionState.Closed -> events.emit(
                    HiveEvent(
                        eventName = "@connectionstatechange",
                        data = ConnectionState.Closed
                    )
                )

                else -> {
                    logger?.accept("Unknown IceConnectionState")
                }
            }
        }.launchIn(coroutineScope)

        _pc.onIceCandidate.onEach {
            logger?.accept("DyteMediaClient: HiveUnifiedPlan: IceCandidate: ${it.candidate}")
            events.emit(HiveEvent(eventName = "@icecandidate", data = it))
        }.launchIn(coroutineScope)

        _pc.onNegotiationNeeded.onEach {
            logger?.accept("DyteMediaClient: HiveUnifiedPlan: NegotiationNeeded")

            events.emit(
                HiveEvent(
                    eventName = "@negotiationneeded",
                )
            )
        }.launchIn(coroutineScope)

        _pc.onIceGatheringState.onEach {
            logger?.accept("DyteMediaClient: HiveUnifiedPlan: IceGatheringState: ${it.name}")

            // Only Gathering and Complete are forwarded; any other gathering state is dropped
            // without logging beyond the line above.
            when (it) {
                IceGatheringState.Gathering -> events.emit(HiveEvent(
                    eventName = "@icegatheringstatechange",
                    data = IceGatheringState.Gathering
                ))

                IceGatheringState.Complete -> events.emit(HiveEvent(
                    eventName = "@icegatheringstatechange",
                    data = IceGatheringState.Complete
                ))
                else -> Unit
            }
        }.launchIn(coroutineScope)

        // The listeners for each incoming channel run in the same scope, so they also stop when
        // close cancels it.
        _pc.onDataChannel.onEach { dataChannel ->
            dataChannel.onOpen.onEach {
                logger?.accept("DyteMediaClient: HiveUnifiedPlan: Data channel open: ${dataChannel.label}")
            }.launchIn(coroutineScope)

            dataChannel.onClose.onEach {
                logger?.accept("DyteMediaClient: HiveUnifiedPlan: Data channel closed: ${dataChannel.label}")
            }.launchIn(coroutineScope)

            dataChannel.onError.onEach {
                logger?.accept("DyteMediaClient: HiveUnifiedPlan: Data channel error: $it for ${dataChannel.label}")
            }.launchIn(coroutineScope)

            dataChannel.onMessage.onEach {
                val id = dataChannel.label

                logger?.accept("DyteMediaClient: HiveUnifiedPlan: Data channel message: $it for $id")

                // The bytes are decoded into a String and sent with the channel object, under an
                // event name without the @ prefix that the other events use.
                events.emit(
                    HiveEvent(
                        eventName = "datachannel",
                        data = mapOf(
                            "channel" to dataChannel, "message" to String(it)
                        )
                    )
                )
            }.launchIn(coroutineScope)
        }.launchIn(coroutineScope)
    }
}
