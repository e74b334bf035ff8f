package webrtc

/**
 * State of a track: Produced while live, Ended once stopped. Both keep the enabled flag.
 */
sealed class ProduceRequest(val enabled: Boolean) {
    class Produced(enabled: Boolean) : ProduceRequest(enabled)

    class Ended(enabled: Boolean) : ProduceRequest(enabled)

    fun asEnabled(): ProduceRequest = copy(enabled = true)

    fun asDisabled(): ProduceRequest = copy(enabled = false)

    private fun copy(enabled: Boolean): ProduceRequest = when (this) {
        is Produced -> Produced(enabled)
        is Ended -> Ended(enabled)
    }
}

typealias TrackState = ProduceRequest

fun currentState(track: MediaTrackBase): ProduceRequest = track.state.value
