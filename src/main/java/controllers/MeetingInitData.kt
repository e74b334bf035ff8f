package controllers

/**
 * What the participant controller is told when the meeting is joined.
 */
internal data class MeetingInitData(val meetingId: String)
