/*
 * Identifies the active shared tab, its screen-share type and owning user.
 */
package spotlight

import app.meeting.model.ScreenShareType

data class ActiveTab(
    val id: String,
    val type: ScreenShareType,
    val userId: String,
)
