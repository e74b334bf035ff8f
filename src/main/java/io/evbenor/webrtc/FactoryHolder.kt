package io.evbenor.webrtc

import io.webrtc.DefaultVideoDecoderFactory
import io.webrtc.DefaultVideoEncoderFactory
import io.webrtc.PeerConnectionFactory
import io.webrtc.SoftwareVideoDecoderFactory
import io.webrtc.SoftwareVideoEncoderFactory

/**
 * Holds the one peer connection factory. initialize must run before factory() is read.
 */
object FactoryHolder {
    private lateinit var peerConnectionFactory: PeerConnectionFactory

    /** The flags pick software video codecs instead of the device's hardware ones. */
    fun initialize(useSoftwareEncoder: Boolean, useSoftwareDecoder: Boolean) {
        PeerConnectionFactory.initialize(
            PeerConnectionFactory.InitializationOptions.builder(ApplicationContextHolder.context).createInitializationOptions(),
        )
        peerConnectionFactory = PeerConnectionFactory.builder()
            .setVideoEncoderFactory(
                if (useSoftwareEncoder) SoftwareVideoEncoderFactory() else DefaultVideoEncoderFactory(null, true, true),
            )
            .setVideoDecoderFactory(
                if (useSoftwareDecoder) SoftwareVideoDecoderFactory() else DefaultVideoDecoderFactory(null),
            )
            .createPeerConnectionFactory()
    }

    fun factory(): PeerConnectionFactory = peerConnectionFactory
}
