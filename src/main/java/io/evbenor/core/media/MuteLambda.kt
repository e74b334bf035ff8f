/*
 * Notifies a MeetingListener that its live state changed, always passing true.
 */
package io.evbenor.core.media

import meeting.listener.MeetingListener

internal object MuteLambda : (MeetingListener) -> Unit {
    override fun invoke(listener: MeetingListener) {
        listener.onLiveChanged(true)
    }
}
