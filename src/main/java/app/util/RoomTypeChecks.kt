/*
 * Classifies meeting types with exhaustive when expressions: supportsVideo is true for group
 * calls, webinars and livestreams, and isNonChat is true for everything except CHAT. A new
 * MeetingType value stops this from compiling until it is mapped here.
 */
package app.util

import app.meeting.model.MeetingType
import app.meeting.model.MeetingType.AUDIO_ROOM
import app.meeting.model.MeetingType.CHAT
import app.meeting.model.MeetingType.GROUP_CALL
import app.meeting.model.MeetingType.LIVESTREAM
import app.meeting.model.MeetingType.WEBINAR

object RoomTypeChecks {
    fun MeetingType.supportsVideo() = when (this) {
        GROUP_CALL -> true
        WEBINAR -> true
        AUDIO_ROOM -> false
        LIVESTREAM -> true
        CHAT -> false
    }

    fun MeetingType.isNonChat() = when (this) {
        GROUP_CALL -> true
        WEBINAR -> true
        AUDIO_ROOM -> true
        LIVESTREAM -> true
        CHAT -> false
    }
}
