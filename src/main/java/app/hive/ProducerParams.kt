/*
 * Open base holding a producer's ids, track kind, optional enabled flag and optional app data.
 */
package app.hive

import webrtc.TrackKind

open class ProducerParams(
    val id: String?,
    open val producerId: String,
    open val producingPeerId: String,
    open val kind: TrackKind,
    open var enabled: Boolean?,
    open val appData: Map<String, Any?>?,
)
