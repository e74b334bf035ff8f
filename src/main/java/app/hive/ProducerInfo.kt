package app.hive

import minemex.SessionBase
import webrtc.MediaTrackBase
import webrtc.TrackKind

/**
 * Fields are overridden and also passed to ProducerParams, so both start with equal values.
 * enabled is a var, so reads through this class can drift from the value passed to the superclass.
 */
class ProducerInfo(
  /**
   * Producer label for related Producer.
   */
  val label: String?,

  override val producerId: String,

  override val producingPeerId: String,

  /** The track kind. */
  override val kind: TrackKind,

  /** Whether the producer must start enabled. */
  override var enabled: Boolean?,

  override val appData: Map<String, Any?>?,

  /** Local producer id. */
  val localId: String,

  /** Handler used to create local producer. */
  val handler: SessionBase,

  /** Track associated with local producer. */
  val track: MediaTrackBase?,

  /** Whether the local producer has stopped. */
  val isStopped: Boolean?,

  /** Producer creation timestamp. */
  val timestamp: Long?
) : ProducerParams(
  id = label,
  producerId = producerId,
  producingPeerId = producingPeerId,
  kind = kind,
  enabled = enabled,
  appData = appData
) {

}
