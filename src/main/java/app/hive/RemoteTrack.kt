package app.hive

import minemex.SessionBase
import webrtc.MediaTrackBase

/**
 * id ties this track to its consumer, while localId identifies it locally. sequence may be null.
 */
class RemoteTrack(
  /** Related consumer id. */
  val id: String,

  /** Local id of this track. */
  val localId: String,

  /** MediaStreamTrack. */
  val track: MediaTrackBase,

  /** Whether the track is enabled. */
  val isEnabled: Boolean,

  /** Whether the track is muted. */
  val isMuted: Boolean,

  /** Whether the track is closed. */
  val isClosed: Boolean,

  /** Handler used to create the consumer. */
  val handler: SessionBase,

  /** Any custom application data. */
  val appData: Map<String, Any?>,

  val sequence: Long?
) {
}
