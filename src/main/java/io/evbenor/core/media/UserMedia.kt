/*
 * Declares the local capture operations: track creation, screen-share start, screen stream
 * retrieval and stopping. The companion DEFAULT forwards every call to the implementation returned
 * by getUserMedia().
 */
package io.evbenor.core.media

import controllers.SelfController
import kotlinx.coroutines.flow.MutableSharedFlow
import webrtc.CameraPermissionException
import webrtc.MediaStream2
import webrtc.MicPermissionException
import webrtc.TrackConfigBuilder

internal interface UserMedia {

    suspend fun stop(selfController: SelfController)
    fun prepare() {}

    fun stopService2()

    /**
     * Throws when a needed runtime permission is denied.
     */
    @Throws(CameraPermissionException::class, MicPermissionException::class)
    suspend fun createTracks(function: TrackConfigBuilder.() -> Unit): MediaStream2

    fun startScreenShare(selfController: SelfController)

    fun getScreenStream(): MediaStream2?

    companion object DEFAULT : UserMedia {

        // Resolved once, when DEFAULT is first initialised, and used for every forwarded call.
        private val delegate: UserMedia = getUserMedia()
        private val events: MutableSharedFlow<String> = MutableSharedFlow<String>()

        override suspend fun stop(selfController: SelfController) {
            delegate.stop(selfController)
        }

        override fun prepare() {
            delegate.prepare()
        }

        override fun stopService2() {
            delegate.stopService2()
        }

        @Throws(CameraPermissionException::class, MicPermissionException::class)
        override suspend fun createTracks(function: TrackConfigBuilder.() -> Unit): MediaStream2 {
            return delegate.createTracks(function)
        }

        override fun startScreenShare(selfController: SelfController) {
            delegate.startScreenShare(selfController)
        }

        override fun getScreenStream(): MediaStream2? {
            return delegate.getScreenStream()
        }
    }
}
