package webrtc

/** Which way the wanted camera faces: User is the front camera, Environment the back one. */
enum class PlatformFileProvider { User, Environment }

/** What a track is asked for; unset values are left to the source. */
data class VideoProcessorConfig(
    val facingMode: PlatformFileProvider? = null,
    val width: Int? = null,
    val height: Int? = null,
    val frameRate: Double? = null,
)

class TrackConfig(val audio: VideoProcessorConfig?, val video: VideoProcessorConfig?)

/** Builds the request for createTracks: audio, video, or both. */
class TrackConfigBuilder {
    private var audio: VideoProcessorConfig? = null
    private var video: VideoProcessorConfig? = null

    fun audio(enabled: Boolean) {
        audio = if (enabled) VideoProcessorConfig() else null
    }

    fun video(build: VideoConfigBuilder.() -> Unit) {
        video = VideoConfigBuilder().apply(build).config
    }

    fun build(): TrackConfig = TrackConfig(audio, video)
}

class VideoConfigBuilder {
    internal var config = VideoProcessorConfig()
        private set

    fun facingMode(facingMode: PlatformFileProvider) {
        config = config.copy(facingMode = facingMode)
    }

    fun width(width: Int) {
        config = config.copy(width = width)
    }

    fun height(height: Int) {
        config = config.copy(height = height)
    }

    fun frameRate(frameRate: Double) {
        config = config.copy(frameRate = frameRate)
    }
}

/**
 * Turns a request into source constraints: size and frame rate must be met, the facing mode is
 * only preferred.
 */
object ConstraintsHelper {
    fun toMandatory(config: VideoProcessorConfig): Map<String, Any> = listOfNotNull(
        config.width?.let { "width" to it },
        config.height?.let { "height" to it },
        config.frameRate?.let { "frameRate" to it },
    ).toMap()

    fun toOptional(config: VideoProcessorConfig): Map<String, Any> =
        listOfNotNull(config.facingMode?.let { "facingMode" to it.name }).toMap()
}
