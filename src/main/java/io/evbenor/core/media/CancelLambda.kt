/*
 * Reports a cancelled-by-user message to any MeetingListener the function is applied to.
 */
package io.evbenor.core.media

import meeting.listener.MeetingListener

internal object CancelLambda : (MeetingListener) -> Unit {
    override fun invoke(listener: MeetingListener) {
        listener.onMeetingMessage("cancelled by user")
    }
}
