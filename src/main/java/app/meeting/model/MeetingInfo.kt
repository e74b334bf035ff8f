/*
 * Holds the settings for joining a meeting: auth token, optional room name, audio and video flags,
 * and base URL. Equality covers all five fields, and a factory builds an instance from a
 * string-keyed map.
 */
package app.meeting.model

class MeetingInfo(
  val authToken: String,
  val roomName: String?,
  val enableAudio: Boolean,
  val enableVideo: Boolean,
  val baseUrl: String
) {
  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is MeetingInfo) return false
    if (authToken != other.authToken) return false
    if (roomName != other.roomName) return false
    if (enableAudio != other.enableAudio) return false
    if (enableVideo != other.enableVideo) return false
    if (baseUrl != other.baseUrl) return false

    return true
  }

  override fun hashCode(): Int {
    var result = authToken.hashCode()
    // A null room name contributes 0, which keeps the hash in line with equals, where two null
    // room names count as equal.
    result = 31 * result + (roomName?.hashCode() ?: 0)
    result = 31 * result + enableAudio.hashCode()
    result = 31 * result + enableVideo.hashCode()
    result = 31 * result + baseUrl.hashCode()
    return result
  }

  override fun toString(): String {
    return "DyteMeetingInfo(authToken=$authToken, roomName=$roomName, " +
            "enableAudio=$enableAudio, enableVideo=$enableVideo, baseUrl=$baseUrl)"
  }

  companion object Factory {
    /**
     * Every key must be present with the stated type, or its cast throws; roomName is cast as
     * non-null here, although the field allows null.
     */
    fun fromMap(map: Map<String, Any>): MeetingInfo {
      val roomName = map["roomName"] as String
      val authToken = map["authToken"] as String
      val enableAudio = map["enableAudio"] as Boolean
      val enableVideo = map["enableVideo"] as Boolean
      val baseUrl = map["baseUrl"] as String

      return MeetingInfo(authToken, roomName, enableAudio, enableVideo, baseUrl)
    }
  }
}
