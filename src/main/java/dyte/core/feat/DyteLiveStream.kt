/*
 * Exposes live stream details and controls. The getters read the live stream controller's current
 * snapshot or the meta controller on each call. Start and stop launch onto a background thread and
 * return at once.
 */
package dyte.core.feat

import controllers.ControllerContainer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.newSingleThreadContext

class DyteLiveStream internal constructor(private val controller: ControllerContainer) {

    private companion object {
        /**
         * All instances share this one thread, so start and stop coroutines are dispatched one at
         * a time.
         */
        private val liveStreamContext = newSingleThreadContext("DyteLiveStream")
    }
    private val scope = CoroutineScope(liveStreamContext)

    fun getStreamId() = controller.liveStreamController.getSnapshot().url
    fun getMeetingTitle() = controller.metaController.meetingTitle
    fun getStreamConfig() = controller.liveStreamController.getSnapshot().state

    fun start() {
        scope.launch {
            controller.liveStreamController.start()
        }
    }

    fun stop() {
        scope.launch {
            controller.liveStreamController.stop()
        }
    }
}
