/*
 * Consumer details that pass six fields up to ConsumerInfo and add the producer id, producing peer
 * id and app data.
 */
package app.hive

import webrtc.TrackKind

class ConsumerData(
    override val consumerId: String,
    override val trackId: String,
    override val streamId: String,
    override val isActive: Boolean,
    override val isPaused: Boolean,
    override val kind: TrackKind,
    val producerId: String,
    val producingPeerId: String,
    val appData: Map<String, Any?>,
) : ConsumerInfo(consumerId, trackId, streamId, isActive, isPaused, kind)
