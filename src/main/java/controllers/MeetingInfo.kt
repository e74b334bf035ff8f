/*
 * Exposes the meeting's ids, auth token, preset, organization, configuration and recording flag.
 * Only meetingTitle, roomName and meetingStartedTimestamp are writable. LiveStreamController reads
 * roomName as its snapshot title.
 */
package controllers

import app.meeting.model.MeetingType
import app.models.DesignToken

interface MeetingInfo {
    val meetingId: String

    var meetingTitle: String

    val mediaOptions: MeetingConfig

    val participantId: String

    val peerId: String

    fun generatePeerId(): String

    val mediaConfig: DesignToken

    val meetingType: MeetingType

    val authToken: String

    val presetName: String

    val organizationId: String

    var roomName: String

    var meetingStartedTimestamp: String

    val baseUrl: String

    val isRecording: Boolean
}
