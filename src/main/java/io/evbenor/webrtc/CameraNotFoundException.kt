/*
 * Exception for a missing camera; the factory puts the given VideoProcessorConfig's string form in
 * the message.
 */
package io.evbenor.webrtc

import webrtc.VideoProcessorConfig

class CameraNotFoundException(message: String) : Exception(message) {

    companion object {
        fun createNotFoundException(constraints: VideoProcessorConfig) =
            CameraNotFoundException("Camera not found. $constraints")
    }
}
