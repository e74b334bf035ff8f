/*
 * Wraps a recording controller: the state is read directly, while start and stop each launch a
 * coroutine on the scope passed in at construction.
 */
package dyte.core.feat

import base.BaseFeature
import controllers.RecordingController
import controllers.LivestreamState as RecordingState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import meeting.listener.PollListener as RecordingListener

class DyteRecording internal constructor(
    internal val recordingController: RecordingController,
    private val serialScope: CoroutineScope
) : BaseFeature<RecordingListener>() {
    private val controller = recordingController

    /**
     * Read on the calling thread, so it can lag behind a start or stop that is still pending on
     * the scope.
     */
    fun getState(): RecordingState = recordingController.state

    fun start() {
        serialScope.launch {
            recordingController.start()
        }
    }

    fun stop() {
        serialScope.launch {
            recordingController.stop()
        }
    }
}
