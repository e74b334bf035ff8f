package controllers

import app.meeting.model.MeetingType
import app.models.DesignToken

/**
 * getRoomName also supplies the livestream title in LiveStreamController snapshots.
 */
interface MeetingInfo {
    fun setMeetingId(meetingId: String)

    fun setMeetingTitle(meetingTitle: String)

    fun getUiConfig(): MeetingConfig

    fun getMeetingId(): String

    fun getParticipantId(): String

    fun getMediaConfig(): DesignToken

    fun getLayoutConfig(): MeetingType

    fun getAuthToken(): String

    fun getPresetName(): String

    fun setAuthToken(authToken: String)

    fun getOrgId(): String

    fun getRoomName(): String

    fun getBaseUrl(): String

    fun isRecording(): Boolean
}
