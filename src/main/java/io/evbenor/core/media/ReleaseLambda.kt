/*
 * Notifies a MeetingListener that the meeting was joined, nothing more.
 */
package io.evbenor.core.media

import meeting.listener.MeetingListener

internal object ReleaseLambda : (MeetingListener) -> Unit {
    override fun invoke(listener: MeetingListener) {
        listener.onMeetingJoined()
    }
}
