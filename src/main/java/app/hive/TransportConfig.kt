package app.hive

import minemex.SessionBase
import webrtc.IceServer
import webrtc.ProducerOptions
import webrtc.TransportDirection

/** Define params needed to create a new transport. */
class TransportConfig(
  /** Transport id. This id is generated in the sdk. */
  val transportId: String? = null,

  /** Distinguish between a send/producing or recv/consuming transport. */
  val direction: TransportDirection,

  /** Optional handler factory to use. */
  val handlerFactory: (() -> SessionBase)? = null,

  override val iceServers: List<IceServer>,
  override val rtpCapabilities: ProducerOptions?,
  override val appData: MutableMap<String, Any?>?,
  override val extra: Any?,
  override val metadata: Map<String, Any?>?
): TransportParams(
  iceServers = iceServers,
  rtpCapabilities = rtpCapabilities,
  appData = appData,
  extra = extra,
  metadata = metadata
) {
}
