/*
 * Holds the same join settings as MeetingInfo without a room name: auth token, audio and video
 * flags, and base URL. Instances compare by value and can be built from a string-keyed map.
 */
package app.meeting.model

class MeetingInfoV2(
  val authToken: String,
  val enableAudio: Boolean,
  val enableVideo: Boolean,
  val baseUrl: String
) {
  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is MeetingInfoV2) return false
    if (authToken != other.authToken) return false
    if (enableAudio != other.enableAudio) return false
    if (enableVideo != other.enableVideo) return false
    if (baseUrl != other.baseUrl) return false

    return true
  }

  override fun hashCode(): Int {
    // Folds the fields in declaration order with multiplier 31, over the same four fields that
    // equals compares.
    var result = authToken.hashCode()
    result = 31 * result + enableAudio.hashCode()
    result = 31 * result + enableVideo.hashCode()
    result = 31 * result + baseUrl.hashCode()
    return result
  }

  override fun toString(): String {
    return "DyteMeetingInfoV2(authToken=$authToken, " +
      "enableAudio=$enableAudio, enableVideo=$enableVideo, baseUrl=$baseUrl)"
  }

  companion object Factory {
    /**
     * Each key must be present with the stated type, or its cast throws; any extra keys are
     * ignored.
     */
    fun fromMap(map: Map<String, Any>): MeetingInfoV2 {
      val authToken = map["authToken"] as String
      val enableAudio = map["enableAudio"] as Boolean
      val enableVideo = map["enableVideo"] as Boolean
      val baseUrl = map["baseUrl"] as String

      return MeetingInfoV2(authToken, enableAudio, enableVideo, baseUrl)
    }
  }
}
