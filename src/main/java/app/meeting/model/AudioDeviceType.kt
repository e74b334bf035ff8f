/*
 * Lists audio output kinds, each with a wire string and a display label; toMap emits both, and
 * fromMap maps the wire string back.
 */
package app.meeting.model

enum class AudioDeviceType(val deviceType: String, val displayName: String) {
  WIRED("WIRED_HEADSET", "Headset"),
  SPEAKER("SPEAKER_PHONE", "Speaker"),
  BLUETOOTH("BLUETOOTH", "Bluetooth"),
  EAR_PIECE("EARPIECE", "Earpiece"),
  UNKNOWN("NONE", "Unknown");

  fun toMap(): Map<String, Any> {
    return hashMapOf(
      "deviceType" to deviceType,
      "displayName" to displayName
    )
  }

  companion object Factory {
    fun fromMap(map: Map<String, Any>): AudioDeviceType {
      // Only deviceType is read, and any unmatched or missing value, such as "USB" or "NONE",
      // yields UNKNOWN instead of failing.
      return when (map["deviceType"]) {
        "WIRED_HEADSET" -> WIRED
        "SPEAKER_PHONE" -> SPEAKER
        "BLUETOOTH" -> BLUETOOTH
        "EARPIECE" -> EAR_PIECE
        else -> UNKNOWN
      }
    }
  }
}
