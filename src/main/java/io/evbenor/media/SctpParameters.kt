/*
 * Serializable SCTP settings; decoding accepts OS and MIS as alternate keys, and port defaults to
 * 5000.
 */
package io.evbenor.media

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonNames

@Serializable
class SctpParameters (
  @JsonNames("port")
  val port: Int = 5000,
  @JsonNames("OS")
  val os: Int,
  @JsonNames("MIS")
  val mis: Int,
  @JsonNames("maxMessageSize")
  val maxMessageSize: Int
) {
  companion object;
}
