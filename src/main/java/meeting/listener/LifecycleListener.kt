/*
 * Lifecycle callbacks on MeetingEventListener, each an empty default, overridden selectively.
 */
package meeting.listener

interface LifecycleListener : MeetingEventListener {
    fun onStarted() {}

    fun onStopped() {}

    fun onResumed() {}

    fun onPaused() {}

    fun onCreated() {}

    fun onDestroyed() {}
}
