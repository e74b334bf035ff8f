package dyte.core.feat

import controllers.ControllerContainer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.newSingleThreadContext

class DyteLiveStream(private val controller: ControllerContainer) {

    private val scope = CoroutineScope(newSingleThreadContext("DyteLiveStream"))

    fun getStreamId() = controller.sessionController.snapshot.streamId
    fun getMeetingTitle() = controller.roomStateProvider.meetingTitle
    fun getStreamConfig() = controller.sessionController.snapshot.streamConfig

    /**
     * Returns at once; the session start runs later on this class's single thread, so it may not
     * have begun when this returns.
     */
    fun start() {
        scope.launch {
            controller.sessionController.start()
        }
    }

    /**
     * Also queued on the same single thread, so it runs after any start queued before it.
     */
    fun stop() {
        scope.launch {
            controller.sessionController.stop()
        }
    }
}
