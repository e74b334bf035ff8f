/*
 * Sets out the per-participant video views. Two getters hand out plain and cached views, the
 * remove methods drop one participant's view, and the cache toggles and destroyAll clear them.
 */
package app.media2

import app.meeting.model.JoinedParticipant
import dyte.core.feat.DyteMeetingParticipant
import io.evbenor.core.VideoView

interface VideoUtils {
    fun destroyAll()

    fun disableCache()

    fun enableCache()

    fun getCachedVideoView(participant: JoinedParticipant): VideoView

    fun getVideoView(participant: JoinedParticipant): VideoView?

    fun removeVideoView(participant: DyteMeetingParticipant)

    fun removeCachedVideoView(participant: DyteMeetingParticipant)
}
