/*
 * Presents meeting metadata, read fresh from the meta controller on each call, and passes
 * tab-opening requests on to that controller.
 */
package dyte.core.feat

import app.meeting.model.ScreenShareType
import controllers.MetaController

class MeetingInfo internal constructor(private val metaController: MetaController) {
    fun getMeetingStartedTimestamp() = metaController.meetingStartedTimestamp
    fun getMeetingTitle() = metaController.meetingTitle
    fun getMeetingType() = metaController.meetingType
    fun getRoomName() = metaController.roomName
    fun getRecordingState() = metaController.isRecording
    val activeTab get() = metaController.currentSpotlight

    fun openTab(id: String, tabType: ScreenShareType) {
        metaController.syncTab(id, tabType)
    }

    /**
     * Only four fields go into the map; recording state and the active tab are left out, and the
     * meeting type becomes its enum name.
     */
    fun toMap(): Map<String, Any?> = hashMapOf(
        "roomName" to getRoomName(),
        "meetingTitle" to getMeetingTitle(),
        "meetingStartedTimestamp" to getMeetingStartedTimestamp(),
        "meetingType" to getMeetingType().name,
    )
}
