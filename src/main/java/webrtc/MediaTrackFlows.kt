/*
 * Flow helpers over a track's state: endedEvents emits Unit for each Ended state the StateFlow
 * delivers, and currentState reads its present value.
 */
package webrtc

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.map

fun MediaTrackBase.endedEvents(): Flow<Unit> =
    state.filter { it is ProduceRequest.Ended }.map {}

fun MediaTrackBase.currentState(): ProduceRequest = state.value
