// Stand-in for the native WebRTC library (io.webrtc), which runs only on a device: frames, sinks,
// capturers and the camera list. Capturers deliver empty frames of the asked size at the asked
// rate; no pixels are read or encoded.
package io.webrtc

import android.content.Context
import android.content.Intent
import android.graphics.Matrix
import android.media.projection.MediaProjection
import android.os.Handler
import android.os.HandlerThread

class VideoFrame(val buffer: Buffer, val rotation: Int, val timestampNs: Long) {
    interface Buffer {
        val width: Int
        val height: Int
        fun toI420(): I420Buffer
        /**
         * This is a no-op by default, so buffers here are not reference-counted, whereas the
         * library's buffers are and free their memory when the count drops to zero.
         */
        fun release() {}
    }

    fun release() = buffer.release()

    interface I420Buffer : Buffer {
        val dataY: java.nio.ByteBuffer
        val dataU: java.nio.ByteBuffer
        val dataV: java.nio.ByteBuffer
        val strideY: Int
        val strideU: Int
        val strideV: Int
    }

    interface TextureBuffer : Buffer {
        enum class Type { OES, RGB }
    }
}

/** A black frame: zero luma, neutral chroma. */
private class EmptyI420Buffer(override val width: Int, override val height: Int) : VideoFrame.I420Buffer {
    override val strideY = width
    override val strideU = (width + 1) / 2
    override val strideV = (width + 1) / 2
    override val dataY: java.nio.ByteBuffer = java.nio.ByteBuffer.allocate(width * height)
    override val dataU: java.nio.ByteBuffer = chroma()
    override val dataV: java.nio.ByteBuffer = chroma()

    private fun chroma() = java.nio.ByteBuffer.wrap(ByteArray(strideU * ((height + 1) / 2)) { 128.toByte() })

    override fun toI420(): VideoFrame.I420Buffer = this
}

class TextureBufferImpl(
    override val width: Int,
    override val height: Int,
    type: VideoFrame.TextureBuffer.Type,
    id: Int,
    transformMatrix: Matrix,
    toI420Handler: Handler,
    private val yuvConverter: YuvConverter,
    private val releaseCallback: Runnable?,
) : VideoFrame.TextureBuffer {
    override fun toI420(): VideoFrame.I420Buffer = yuvConverter.convert(this)
    override fun release() { releaseCallback?.run() }
}

/** Gives an I420 buffer of the texture's size; the texture itself is not read. */
class YuvConverter {
    fun convert(buffer: VideoFrame.TextureBuffer): VideoFrame.I420Buffer = EmptyI420Buffer(buffer.width, buffer.height)
    fun release() {}
}

fun interface VideoSink {
    fun onFrame(frame: VideoFrame?)
}

interface CapturerObserver {
    fun onCapturerStarted(success: Boolean)
    fun onCapturerStopped()
    fun onFrameCaptured(frame: VideoFrame?)
}

interface VideoProcessor : CapturerObserver {
    fun setSink(sink: VideoSink?)
}

interface EglBase {
    interface Context
}

/** Owns the thread that capturers deliver their frames on. */
class SurfaceTextureHelper private constructor(val handler: Handler) {
    fun dispose() {
        handler.looper.quitSafely()
    }

    companion object {
        fun create(threadName: String, sharedContext: EglBase.Context?): SurfaceTextureHelper {
            val thread = HandlerThread(threadName).apply { start() }
            return SurfaceTextureHelper(Handler(thread.looper))
        }
    }
}

class Size(val width: Int, val height: Int)

interface VideoCapturer {
    fun initialize(surfaceTextureHelper: SurfaceTextureHelper?, applicationContext: Context?, capturerObserver: CapturerObserver?)
    fun startCapture(width: Int, height: Int, framerate: Int)
    fun stopCapture()
    fun dispose()
}

/** Delivers an empty frame of the capture size every 1/framerate seconds on the helper's thread. */
internal open class FrameCapturer : VideoCapturer {
    private var helper: SurfaceTextureHelper? = null
    private var observer: CapturerObserver? = null
    private var frameTask: Runnable? = null

    override fun initialize(surfaceTextureHelper: SurfaceTextureHelper?, applicationContext: Context?, capturerObserver: CapturerObserver?) {
        helper = surfaceTextureHelper
        observer = capturerObserver
    }

    override fun startCapture(width: Int, height: Int, framerate: Int) {
        if (frameTask != null) return
        val handler = helper!!.handler
        val interval = 1000L / framerate.coerceAtLeast(1)
        val task = object : Runnable {
            override fun run() {
                // Rotation is always 0, whereas the library's camera frames carry the sensor's
                // rotation.
                observer?.onFrameCaptured(VideoFrame(EmptyI420Buffer(width, height), 0, System.nanoTime()))
                handler.postDelayed(this, interval)
            }
        }
        frameTask = task
        observer?.onCapturerStarted(true)
        handler.postDelayed(task, interval)
    }

    override fun stopCapture() {
        val task = frameTask ?: return
        helper?.handler?.removeCallbacks(task)
        frameTask = null
        observer?.onCapturerStopped()
    }

    override fun dispose() {
        stopCapture()
    }
}

interface CameraVideoCapturer : VideoCapturer {
    interface CameraEventsHandler

    interface CameraSwitchHandler {
        fun onCameraSwitchDone(isFrontCamera: Boolean)
        fun onCameraSwitchError(errorDescription: String)
    }

    fun switchCamera(switchEventsHandler: CameraSwitchHandler?)
    fun switchCamera(switchEventsHandler: CameraSwitchHandler?, cameraName: String)
}

/** Two cameras: "0" faces back, "1" faces front. */
class Camera2Enumerator(context: Context) {
    /**
     * The list always holds these same two names whatever the device, whereas the library lists
     * the cameras that CameraManager reports.
     */
    val deviceNames: Array<String> = arrayOf(BACK, FRONT)

    fun isFrontFacing(deviceName: String): Boolean = deviceName == FRONT

    fun isBackFacing(deviceName: String): Boolean = deviceName == BACK

    fun createCapturer(deviceName: String, eventsHandler: CameraVideoCapturer.CameraEventsHandler?): CameraVideoCapturer =
        CameraCapturer(deviceName)

    private inner class CameraCapturer(private var camera: String) : FrameCapturer(), CameraVideoCapturer {
        override fun switchCamera(switchEventsHandler: CameraVideoCapturer.CameraSwitchHandler?) {
            switchCamera(switchEventsHandler, deviceNames[(deviceNames.indexOf(camera) + 1) % deviceNames.size])
        }

        // The handler is called at once and only the name changes, whereas the library reopens the
        // camera and reports the result later.
        override fun switchCamera(switchEventsHandler: CameraVideoCapturer.CameraSwitchHandler?, cameraName: String) {
            if (cameraName !in deviceNames) {
                switchEventsHandler?.onCameraSwitchError("Camera $cameraName does not exist")
                return
            }
            camera = cameraName
            switchEventsHandler?.onCameraSwitchDone(isFrontFacing(cameraName))
        }
    }

    private companion object {
        const val BACK = "0"
        const val FRONT = "1"
    }
}

/**
 * Both arguments are ignored and the frames are empty, whereas the library records the screen
 * through MediaProjection.
 */
class ScreenCapturerAndroid(
    mediaProjectionPermissionResultData: Intent,
    mediaProjectionCallback: MediaProjection.Callback,
) : VideoCapturer by FrameCapturer()
