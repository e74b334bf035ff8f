package controllers

data class DyteLivestreamData(
  val liveStreamUrl: String?,
  private val roomName: String,
  val state: ConnectionState,
  private val viewerCount: Int
) {
  fun toMap(): Map<String, Any?> {
    val map = HashMap<String, Any?>()
    // Map keys are fixed strings ("livestreamUrl", not the property spelling) that readers rely
    // on.
    map["livestreamUrl"] = liveStreamUrl
    map["roomName"] = roomName
    map["viewerCount"] = viewerCount
    // Keeps only the "state" entry; null if that map lacks it.
    map["state"] = state.toMap()["state"]
    return map
  }

  companion object
}
