/*
 * Holds read-only consumer properties: ids, media kind, RTP parameters, app data, optional signal
 * and peer.
 */
package io.evbenor.media

import app.support.LocalRtpParameters
import app.support.MediaType

class ConsumerInfo (
  val id: String,
  val producerId: String,
  val kind: MediaType,
  val rtpParameters: LocalRtpParameters,
  val appData: Map<String, Any?>,
  val signal: Function<Unit>?,
  val peerId: String,
)
