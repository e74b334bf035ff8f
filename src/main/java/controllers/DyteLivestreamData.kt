/*
 * Holds livestream details and flattens them into a string-keyed map.
 */
package controllers

data class LivestreamData(
  val url: String?,
  private val title: String,
  val state: ConnectionState,
  private val peerCount: Int
) {
  fun toMap(): Map<String, Any?> {
    val map = HashMap<String, Any?>()
    map["livestreamUrl"] = url
    map["roomName"] = title
    map["viewerCount"] = peerCount
    // Takes only the state entry from the connection state's own map.
    map["state"] = state.toMap()["state"]
    return map
  }

  companion object
}
