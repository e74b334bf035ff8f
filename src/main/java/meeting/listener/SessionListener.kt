package meeting.listener

import app.meeting.model.JoinedParticipant
import app.models.DesignToken
import app.models.SelfPermissions
import dyte.core.feat.DytePlugin

/**
 * None of its four
 * callbacks has a default body, so an implementer must define each, including receiving whole
 * participant and plugin lists.
 */
interface SessionListener : MeetingEventListener {
    /***
     * Meeting created with the given [permissions]
     * @param permissions The new permissions of the room
     */
    fun onSessionCreated(permissions: SelfPermissions)

    /*** Meeting configured
     * @param sessionId The new session id of the room
     * @param participantId The new participant id of the room
     * @param authToken The new authToken of the room
     * @param presetName The new presetName of the room
     * @param designToken The design tokens corresponding to the meeting
     */
    fun onSessionConfigured(
        roomName: String,
        meetingTitle: String,
        meetingStartedTimestamp: String,
        roomType: String,
        designToken: DesignToken
    )

    /***
     * The [participants] in meeting updated
     * @param participants The new participants of the meeting
     */
    fun onParticipantsUpdated(participants: List<JoinedParticipant>)

    /***
     * The [plugins] in meeting updated
     * @param plugins The new plugins of the meeting
     */
    fun onPluginsUpdated(plugins: List<DytePlugin>)
}
