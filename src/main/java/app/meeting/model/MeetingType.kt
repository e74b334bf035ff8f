/*
 * Meeting formats; fromViewType needs an exact constant name, otherwise valueOf throws.
 */
package app.meeting.model

enum class MeetingType {
  GROUP_CALL,
  WEBINAR,
  AUDIO_ROOM,
  LIVESTREAM,
  CHAT;

  companion object Factory {
    fun fromViewType(viewType: String): MeetingType {
      return MeetingType.valueOf(viewType)
    }
  }
}
