/*
 * Wraps a native WebRTC track and mirrors its lifecycle in a ProduceRequest state flow. The
 * initial state comes from the native track's state, with enabled set to false. Subclasses push
 * enabled changes through updateState, and stop moves the state to Ended once and then runs
 * onDispose. setEnabled acts on the native track directly and notifies subclasses through
 * onEnabledChanged.
 */
package webrtc

import io.webrtc.MediaStreamTrack
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

/**
 * Wraps a native [MediaStreamTrack] and exposes its enabled/ended state as a flow.
 */
abstract class MediaTrackBase internal constructor(
    val android: MediaStreamTrack,
) {

    private val mutableState = MutableStateFlow<ProduceRequest>(createInitialState())

    val state: StateFlow<ProduceRequest> = mutableState.asStateFlow()

    val isEnabled: Boolean
        get() = android.enabled()

    val id: String
        get() = android.id()

    val kind: TrackKind
        get() = when (android.kind()) {
            "audio" -> TrackKind.Audio
            "video" -> TrackKind.Video
            else -> error("Unknown track kind: ${android.kind()}")
        }

    protected abstract fun onEnabledChanged(enabled: Boolean)

    protected abstract fun onDispose()

    /**
     * checkNotNull throws if the native track reports no state. A LIVE track starts as Produced
     * and an ENDED one as Ended, both disabled whatever android.enabled() returns.
     */
    private fun createInitialState(): ProduceRequest = when (checkNotNull(android.state())) {
        MediaStreamTrack.State.LIVE -> ProduceRequest.Produced(enabled = false)
        MediaStreamTrack.State.ENDED -> ProduceRequest.Ended(enabled = false)
    }

    /** Enable/disable the native track; calls [onEnabledChanged] only on a real change. */
    fun setEnabled(enabled: Boolean) {
        if (enabled == android.enabled()) return
        android.setEnabled(enabled)
        onEnabledChanged(enabled)
    }

    /**
     * Changes only the flow's enabled flag and leaves the native track alone, so setEnabled and
     * updateState have to be kept in step separately.
     */
    protected fun updateState(enabled: Boolean) {
        if (enabled) {
            mutableState.update { it.asEnabled() }
        } else {
            mutableState.update { it.asDisabled() }
        }
    }

    fun stop() {
        // This guard makes stop idempotent, so a second call skips onDispose. A track that started
        // as Ended never gets onDispose either.
        if (mutableState.value is ProduceRequest.Ended) return

        // Keeps the last enabled flag while switching to Ended.
        mutableState.update { ProduceRequest.Ended(it.enabled) }
        onDispose()
    }
}
