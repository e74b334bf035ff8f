// Stand-in for the native WebRTC library (io.webrtc), which runs only on a device: the factory,
// the video codec factories it is built with, and the network monitor.
package io.webrtc

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import java.util.concurrent.CopyOnWriteArrayList

class PeerConnectionFactory private constructor(private val videoCodecs: List<VideoCodecInfo>) {

    class InitializationOptions private constructor(internal val applicationContext: Context) {
        class Builder internal constructor(private val applicationContext: Context) {
            fun createInitializationOptions(): InitializationOptions = InitializationOptions(applicationContext)
        }

        companion object {
            fun builder(applicationContext: Context): Builder = Builder(applicationContext)
        }
    }

    class Builder internal constructor() {
        private var encoderFactory: VideoEncoderFactory? = null
        private var decoderFactory: VideoDecoderFactory? = null

        fun setVideoEncoderFactory(factory: VideoEncoderFactory): Builder = apply { encoderFactory = factory }

        fun setVideoDecoderFactory(factory: VideoDecoderFactory): Builder = apply { decoderFactory = factory }

        /** Video codecs are those the encoder factory offers and the decoder factory also takes. */
        fun createPeerConnectionFactory(): PeerConnectionFactory {
            val decodable = decoderFactory?.getSupportedCodecs().orEmpty().map { it.name }
            return PeerConnectionFactory(encoderFactory?.getSupportedCodecs().orEmpty().filter { it.name in decodable })
        }
    }

    /**
     * The constraints are ignored here, whereas the library applies them to the audio source it
     * creates.
     */
    fun createAudioSource(constraints: MediaConstraints): AudioSource = AudioSource()

    fun createAudioTrack(id: String, source: AudioSource): AudioTrack = AudioTrack(id)

    fun createVideoSource(isScreencast: Boolean): VideoSource = VideoSource(isScreencast)

    fun createVideoTrack(id: String, source: VideoSource): VideoTrack = VideoTrack(id, source)

    fun createLocalMediaStream(label: String): MediaStream = MediaStream(label)

    /**
     * Never returns null here, whereas the library returns null when the native connection cannot
     * be created.
     */
    fun createPeerConnection(rtcConfig: PeerConnection.RTCConfiguration, observer: PeerConnection.Observer): PeerConnection? =
        PeerConnection(videoCodecs, rtcConfig, observer)

    companion object {
        fun initialize(options: InitializationOptions) {
            NetworkMonitor.getInstance().startMonitoring(options.applicationContext)
        }

        fun builder(): Builder = Builder()
    }
}

class VideoCodecInfo(val name: String, val params: Map<String, String>)

interface VideoEncoderFactory {
    fun getSupportedCodecs(): Array<VideoCodecInfo>
}

interface VideoDecoderFactory {
    fun getSupportedCodecs(): Array<VideoCodecInfo>
}

private val VP8 = VideoCodecInfo("VP8", emptyMap())
private val H264 = VideoCodecInfo(
    "H264",
    mapOf("level-asymmetry-allowed" to "1", "packetization-mode" to "1", "profile-level-id" to "42e01f"),
)

/** Software codecs: VP8. */
class SoftwareVideoEncoderFactory : VideoEncoderFactory {
    override fun getSupportedCodecs(): Array<VideoCodecInfo> = arrayOf(VP8)
}

class SoftwareVideoDecoderFactory : VideoDecoderFactory {
    override fun getSupportedCodecs(): Array<VideoCodecInfo> = arrayOf(VP8)
}

/** Hardware codecs with the software ones as fallback: VP8 and H264. */
class DefaultVideoEncoderFactory(
    eglContext: EglBase.Context?,
    enableIntelVp8Encoder: Boolean,
    enableH264HighProfile: Boolean,
) : VideoEncoderFactory {
    /**
     * This is a fixed list that ignores all three constructor arguments, whereas the library's
     * list depends on the device's hardware codecs and on the H264 high-profile flag.
     */
    override fun getSupportedCodecs(): Array<VideoCodecInfo> = arrayOf(VP8, H264)
}

class DefaultVideoDecoderFactory(eglContext: EglBase.Context?) : VideoDecoderFactory {
    override fun getSupportedCodecs(): Array<VideoCodecInfo> = arrayOf(VP8, H264)
}

interface NetworkChangeDetector {
    enum class ConnectionType { CONNECTION_UNKNOWN, CONNECTION_NONE }
}

/** Follows the device's default network through ConnectivityManager once the factory is initialised. */
class NetworkMonitor private constructor() {
    fun interface NetworkObserver {
        fun onConnectionTypeChanged(connectionType: NetworkChangeDetector.ConnectionType)
    }

    private val observers = CopyOnWriteArrayList<NetworkObserver>()
    private var monitoring = false

    fun addObserver(observer: NetworkObserver) {
        observers.add(observer)
    }

    internal fun startMonitoring(context: Context) {
        if (monitoring) return
        monitoring = true
        (context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).registerDefaultNetworkCallback(
            object : ConnectivityManager.NetworkCallback() {
                // Every new default network is reported as CONNECTION_UNKNOWN, whereas the library
                // reports the actual type, such as Wi-Fi or a cellular generation.
                override fun onAvailable(network: Network) = notify(NetworkChangeDetector.ConnectionType.CONNECTION_UNKNOWN)

                override fun onLost(network: Network) = notify(NetworkChangeDetector.ConnectionType.CONNECTION_NONE)
            },
        )
    }

    private fun notify(type: NetworkChangeDetector.ConnectionType) {
        observers.forEach { it.onConnectionTypeChanged(type) }
    }

    companion object {
        private val instance = NetworkMonitor()

        fun getInstance(): NetworkMonitor = instance
    }
}
