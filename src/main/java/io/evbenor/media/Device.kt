/*
 * Holds a media device that must be loaded once with a router's RTP capabilities before it can
 * create transports or answer production queries. load validates the router capabilities and asks
 * a signaling channel for native RTP and SCTP capabilities. It then computes the extended
 * capabilities and per-kind production flags, and only then marks the device loaded.
 * createSendTransport and createRecvTransport both delegate to createTransport, which hands the
 * computed capabilities and flags to a new Transport and announces it on a shared flow. canProduce
 * and the suppliers read the state that load sets, and they throw until a load has succeeded.
 */
package io.evbenor.media

import media.handlers.SignalingChannel
import kotlinx.coroutines.flow.MutableSharedFlow
import app.support.MediaType
import app.support.RtpCapabilities
import app.support.TextSink
import webrtc.IceServer
import webrtc.ProducerOptions

/**
 * The Device class. Represents a mediasoup client Device, used for loading a transportation and a rtp capabilities.
 */

class Device {

    /**
     * Gets progress messages through accept and the already-loaded message through report, and is
     * handed to every Transport this device creates.
     */
    private val logger: TextSink

    constructor(logger: TextSink) {
        this.logger = logger
    }

    /**
     * Becomes true only at the end of a fully successful load; every guarded method checks it, and
     * it makes a second load throw.
     */
    private var loaded: Boolean = false

    /**
     * With default settings, emit drops an event when nothing is collecting and otherwise suspends
     * until each collector takes it.
     */
    private val events = MutableSharedFlow<SessionOptions>()

    private var deviceCapabilities: RtpCapabilities? = null

    private var transport: SctpCapabilities? = null

    /**
     * Computed in load from the native and router capabilities, then passed as is into every
     * Transport.
     */
    private var handler: ExtendedRtpCapabilities? = null

    /**
     * Non-null once loaded is true, which is why createTransport and canProduce dereference it
     * with !!.
     */
    private var produceSupport: MediaEnabledFlags? = null

    /**
     * Throws before load; afterwards it returns whatever deviceCapabilities currently holds. It
     * can be read publicly but only reassigned inside this class.
     */
    var deviceSupplier: () -> RtpCapabilities? = {

        if(!isLoaded()) throw Exception("not loaded");
        else deviceCapabilities

    }
        private set

    private var transportSupplier: () -> SctpCapabilities? = {

        if(!isLoaded()) throw Exception("not loaded");
        else transport

    }

    /**
     * Shared body of both public creators, which differ only in direction and in which callback
     * they forward.
     */
    private suspend fun createTransport(

        direction : TransportDirection,
        id : String,
        iceParameters : IceParameters,
        iceCandidates : List<IceCandidate>,
        dtlsParameters : DtlsParameters,
        sctpParameters: SctpParameters? = null,
        iceServers: List<IceServer> = listOf(),
        peerConnectionConfig: ProducerOptions? = null,
        additionalSettings: Map<String, Any> = mapOf(),
        proprietaryConstraints: Map<String, Any> = mapOf(),
        appData: Map<String, Any> = mapOf(),
        onError : ((Any) -> Unit)? = null,
        onEvent : ((Any, Any) -> Unit)? = null,

        ): Transport {

        if(!loaded) throw Exception( "not loaded" );

        val trans = Transport(

            direction,
            id ,
            iceParameters,
            iceCandidates,
            dtlsParameters,
            sctpParameters,
            iceServers,
            peerConnectionConfig,
            additionalSettings.toMutableMap(),
            proprietaryConstraints,
            appData,
            handler,
            produceSupport!!,
            onError,
            onEvent,
            logger

        );

        // Emitted only after the Transport is fully built, so observers always receive a usable
        // object.
        events.emit( SessionOptions("newtransport", mapOf("transport" to trans)) );

        return trans;

    }

    suspend fun createRecvTransport(

        id : String,
        iceParameters : IceParameters,
        iceCandidates : List<IceCandidate>,
        dtlsParameters : DtlsParameters,
        sctpParameters: SctpParameters? = null,
        iceServers: List<IceServer> = listOf(),
        peerConnectionConfig: ProducerOptions? = null,
        additionalSettings: Map<String, Any> = mapOf(),
        proprietaryConstraints: Map<String, Any> = mapOf(),
        appData: Map<String, Any> = mapOf(),
        onEvent : ((Any, Any) -> Unit)? = null

        ): Transport {

            logger.accept("DyteMediaClient | Creating recv transport");

            // onEvent is passed by name, so a receive transport always gets a null onError.
            return createTransport(

                TransportDirection.recv,
                id,
                iceParameters,
                iceCandidates,
                dtlsParameters,
                sctpParameters,
                iceServers,
                peerConnectionConfig,
                additionalSettings,
                proprietaryConstraints,
                appData,
                onEvent = onEvent

            );

    }

    suspend fun createSendTransport(

        id : String,
        iceParameters : IceParameters,
        iceCandidates : List<IceCandidate>,
        dtlsParameters : DtlsParameters,
        sctpParameters: SctpParameters? = null,
        iceServers: List<IceServer> = listOf(),
        peerConnectionConfig: ProducerOptions? = null,
        additionalSettings: Map<String, Any> = mapOf(),
        proprietaryConstraints: Map<String, Any> = mapOf(),
        appData: Map<String, Any> = mapOf(),
        onError : ((Any) -> Unit)? = null

    ): Transport {

        logger.accept("DyteMediaClient | Creating send transport");

        // onError fills its positional slot here, so a send transport always gets a null onEvent.
        return createTransport(

            TransportDirection.send ,
            id,
            iceParameters,
            iceCandidates,
            dtlsParameters,
            sctpParameters,
            iceServers,
            peerConnectionConfig,
            additionalSettings,
            proprietaryConstraints,
            appData,
            onError

        )

    }

    fun isLoaded() = loaded

    @Throws(Exception::class)
    fun canProduce( kind : MediaType ) : Boolean {

        if(!loaded) throw Exception("Device not loaded");

        // Any kind other than audio or video throws before the production flags are read.
        if(kind != MediaType.RTCRtpMediaTypeAudio && kind != MediaType.RTCRtpMediaTypeVideo) throw Exception("Invalid kind ${MediaType.toName(kind)}");

        return produceSupport!!.isEnabledFor( kind );

    }

    suspend fun load(routerRtpCapabilities: RtpCapabilities) {
        if (loaded) {
            logger.report("DyteMediaClient | Mediasoup device already loaded")
            throw Exception("Mediasoup device already loaded")
        }

        // Declared outside the try so the catch can still close it if a later step fails.
        var signaler: SignalingChannel? = null

        try {
            // The router capabilities are checked before any channel exists, so bad input fails
            // with nothing to close.
            DeviceUtils.impl.validateCapabilities(routerRtpCapabilities)
            signaler = SignalingChannel.create(logger);

            val caps = signaler.getNativeRtpCapabilities();

            DeviceUtils.impl.validateCapabilities(caps)

            // Combines what the local side supports with what the router offers; the flags and
            // device capabilities below all derive from this result.
            handler = DeviceUtils.impl.computeCapabilities(caps, routerRtpCapabilities);

            produceSupport = MediaEnabledFlags(
                DeviceUtils.impl.supportsKind(MediaType.RTCRtpMediaTypeAudio, handler!!),
                DeviceUtils.impl.supportsKind(MediaType.RTCRtpMediaTypeVideo, handler!!)
            );

            deviceCapabilities = DeviceUtils.impl.deviceCapabilities(handler!!)

            DeviceUtils.impl.validateCapabilities(deviceCapabilities)

            transport = signaler.getNativeSctpCapabilities()

            DeviceUtils.impl.applySctp(transport)

            // Set only after every step above succeeds. If one throws, fields assigned earlier
            // keep their values, but loaded stays false, so guarded methods still throw and load
            // can be retried.
            loaded = true

            signaler.close()

            logger.accept("DyteMediaClient | Device loaded successfully")
        } catch(e: Throwable){
            // The signaler is closed on failure too, but only if it was created before the
            // failure.
            signaler?.close()
            // Rethrows the original error unchanged after cleanup.
            throw e
        }

    }

}
