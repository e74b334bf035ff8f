package app.hive

import webrtc.TrackKind

/**
 * Properties are open so subclasses can override them. Nothing here keeps isActive and isPaused
 * consistent.
 */
open class ConsumerInfo(
  /** Consumer ID. */
  open val consumerId: String,

  /** Track ID. */
  open val trackId: String,

  /** Stream ID. */
  open val streamId: String,

  /** Whether the consumer is active. */
  open val isActive: Boolean,

  /** Whether the consumer is paused. */
  open val isPaused: Boolean,

  /** Track kind. */
  open val kind: TrackKind
) {
}
