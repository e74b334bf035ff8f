/*
 * Android implementation of the local capture operations. createTracks checks runtime permissions,
 * then builds audio and video tracks from the WebRTC factory. The video source gets a processor
 * that pushes each frame through registered middlewares before passing it on. Screen sharing has
 * two steps. startScreenShare launches a capture activity whose result intent is stored.
 * getScreenStream then turns that stored intent into a screen video track, and it returns null
 * until an intent has arrived.
 */
package io.evbenor.core.media

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Matrix
import android.opengl.GLES20
import android.opengl.GLUtils
import androidx.core.content.ContextCompat
import controllers.SelfController
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import frames.FrameToBitmap
import io.evbenor.webrtc.ApplicationContextHolder
import io.evbenor.webrtc.FactoryHolder
import io.evbenor.webrtc.VideoMiddleware
import io.webrtc.MediaConstraints
import io.webrtc.SurfaceTextureHelper
import io.webrtc.TextureBufferImpl
import io.webrtc.VideoFrame
import io.webrtc.VideoProcessor
import io.webrtc.VideoSink
import io.webrtc.VideoSource
import io.webrtc.YuvConverter
import java.util.UUID
import app.room2.MiddlewareRegistry
import app.room2.ScreenShareCapturer
import webrtc.AudioTrackWrapper
import webrtc.CameraPermissionException
import webrtc.ConstraintsHelper
import webrtc.MediaStream2
import webrtc.MicPermissionException
import webrtc.ProducerState
import webrtc.TrackConfigBuilder

internal object UserMediaImpl : UserMedia {

    /**
     * Kept across shares, and replaced only by a non-null capture result.
     */
    private var screenCaptureIntent: Intent? = null


    /**
     * Uploads a bitmap to a new GL texture, wraps it as a WebRTC texture buffer, and converts it
     * to I420. It runs inside helper.handler.post, on the texture helper's thread.
     */
    private fun bitmapToVideoFrame(
        bitmap: Bitmap,
        timestampNs: Long,
        helper: SurfaceTextureHelper
    ): VideoFrame {
        val yuvConverter: YuvConverter = YuvConverter()
        val textureIds = IntArray(1)
        GLES20.glGenTextures(1, textureIds, 0)
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureIds[0])
        // The texture transform mirrors horizontally, and the resulting frame carries rotation
        // 180.
        val matrix: Matrix = Matrix().apply { setScale(-1f, 1f) }
        val textureBuffer: VideoFrame.TextureBuffer = TextureBufferImpl(
            bitmap.width,
            bitmap.height,
            VideoFrame.TextureBuffer.Type.RGB,
            textureIds[0],
            matrix,
            helper.handler,
            yuvConverter,
            Runnable {
                yuvConverter.release()
                GLES20.glDeleteTextures(1, textureIds, 0)
            },
        )

        GLES20.glTexParameteri(
            GLES20.GL_TEXTURE_2D,
            GLES20.GL_TEXTURE_MIN_FILTER,
            GLES20.GL_NEAREST
        )
        GLES20.glTexParameteri(
            GLES20.GL_TEXTURE_2D,
            GLES20.GL_TEXTURE_MAG_FILTER,
            GLES20.GL_NEAREST
        )
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0)

        // toI420 produces a separate buffer, so the texture buffer can be released straight away.
        val buffer = textureBuffer.toI420()
        textureBuffer.release()
        return VideoFrame(buffer, 180, timestampNs)
    }

    /**
     * Only PERMISSION_DENIED throws, and any other result lets creation proceed.
     */
    private fun checkCameraPermission() {
        if (ContextCompat.checkSelfPermission(ApplicationContextHolder.context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_DENIED)
            throw CameraPermissionException()
    }

    private fun checkMicPermission() {
        if (ContextCompat.checkSelfPermission(ApplicationContextHolder.context, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_DENIED)
            throw MicPermissionException()
    }

    /**
     * The same callback is registered with both the service and the activity, and the activity is
     * started with NEW_TASK because it is started from the application context.
     */
    private fun launchScreenCapture(
        selfController: SelfController,
        function: (Intent?) -> Unit
    ) {
        ScreenCaptureService.setDataCallback(function)
        ScreenCaptureActivity.setResultCallback(function)
        ScreenCaptureActivity.setResultTarget(
            selfController
        )
        val context = ApplicationContextHolder.context
        Intent(context, ScreenCaptureActivity::class.java).apply {
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }.also {
            context.startActivity(it)
        }
    }


    override suspend fun stop(selfController: SelfController) {
        selfController.disableScreenshare()
    }

    override fun stopService2() {
        val context = ApplicationContextHolder.context
        context.stopService(Intent(context, ScreenCaptureService::class.java))
    }

    /**
     * Builds the config from the builder lambda, then creates whichever tracks it asks for. When
     * both audio and video are requested, both permissions are checked before any source exists,
     * so a denied camera throws before the audio track is made.
     */
    @Throws(CameraPermissionException::class, MicPermissionException::class)
    override suspend fun createTracks(function: TrackConfigBuilder.() -> Unit): MediaStream2 {
        val config = TrackConfigBuilder().apply(function).build()

        val audioTrackWrapper = config.audio?.let { audioConfig ->
            checkMicPermission()
            if (config.video != null) checkCameraPermission()
            // Every mandatory and optional constraint is converted to a string key-value pair.
            val constraints = MediaConstraints().apply {
                mandatory.addAll(ConstraintsHelper.toMandatory(audioConfig).map {
                    MediaConstraints.KeyValuePair(
                        it.key.toString(), it.value.toString()
                    )
                })
                optional.addAll(ConstraintsHelper.toOptional(audioConfig).map {
                    MediaConstraints.KeyValuePair(
                        it.key.toString(), it.value.toString()
                    )
                })
            }
            FactoryHolder.factory().let { factory ->
                val audioSource = factory.createAudioSource(constraints)
                val audioTrack = factory.createAudioTrack(
                    UUID.randomUUID().toString(), audioSource
                )
               AudioTrackWrapper(audioTrack, audioSource)
            }
        }

        val videoTrackState = config.video?.let { videoConfig ->
            checkCameraPermission()
            FactoryHolder.factory().let { factory ->
                val videoSource = factory.createVideoSource(false)
                var newFrame: VideoFrame? = null
                val middleware = VideoMiddleware(videoConfig, videoSource)

                videoSource.setVideoProcessor(object : VideoProcessor {

                    private var sink: VideoSink? = null

                    override fun onCapturerStarted(success: Boolean) {}

                    override fun onCapturerStopped() {}

                    // With middlewares registered, the frame becomes a bitmap and passes through
                    // each middleware in order. A null from any one stops the chain and drops the
                    // frame. For example, with two middlewares, if the first returns null, the
                    // second never runs and nothing reaches the sink.
                    override fun onFrameCaptured(rawFrame: VideoFrame?) {

                        var skipFrame = false
                        val helper = middleware.getTextureHelper()!!
                        val middlewares = MiddlewareRegistry.getMiddlewares()

                        if (middlewares.isNotEmpty()) {
                            val timestampNs = rawFrame!!.timestampNs
                            val bitmap = FrameToBitmap(rawFrame, 0, timestampNs).toBitmap()!!
                            VideoFrame2.setHeight(bitmap.height)
                            VideoFrame2.setWidth(bitmap.width)
                            var frame: VideoFrame2? = VideoFrame2.fromBitmap(bitmap)
                            for (frameMiddleware in middlewares) {
                                frame = frameMiddleware.process(frame!!)
                                if (frame == null)
                                    break
                            }

                            // Middleware output is converted back on the texture helper's thread
                            helper.handler.post {
                                val outFrame = frame
                                if (outFrame == null) {
                                    skipFrame = true
                                } else {
                                    newFrame = bitmapToVideoFrame(
                                        outFrame!!.toBitmap(),
                                        rawFrame.timestampNs,
                                        helper
                                    )
                                }

                                if (!skipFrame) {
                                    sink?.onFrame(newFrame)
                                    newFrame?.release()
                                }
                            }
                        } else {
                            // Without middlewares, the raw frame goes to the sink unchanged and is
                            // not released here.
                            newFrame = rawFrame
                            if (!skipFrame) {
                                sink?.onFrame(newFrame)
                            }
                        }

                    }

                    override fun setSink(sink: VideoSink?) {
                        this.sink = sink
                    }

                })

                // The camera track is paired with its middleware so the two travel together in the
                // stream.
                factory.createVideoTrack(UUID.randomUUID().toString(), videoSource).let {
                    ProducerState(
                        it,
                        middleware
                    )
                }
            }
        }

        // Either track may be absent, so an audio-only config yields a stream holding only the
        // audio wrapper.
        return FactoryHolder.factory().createLocalMediaStream(UUID.randomUUID().toString())
            .let { mediaStream ->
                MediaStream2(mediaStream).also { mediaStream2 ->
                    audioTrackWrapper?.let { mediaStream2.addTrack(it) }
                    videoTrackState?.let { mediaStream2.addTrack(it) }
                }

            }
    }

    override fun startScreenShare(
        selfController: SelfController
    ) {
        // Only a non-null intent is stored and followed by starting the share. A null result leaves any
        // earlier intent in place.
        launchScreenCapture(selfController, {
            if (it != null) {
                screenCaptureIntent = it
                // Runs in a new coroutine so the callback returns without waiting for the
                // share to start.
                CoroutineScope(
                    Dispatchers.Default
                ).launch {
                    selfController.enableScreenshare()
                }
            }
        })
    }

    /**
     * Returns null until a capture intent is stored. Each call builds a new screencast video
     * source, a capturer from the intent, and a track.
     */
    override fun getScreenStream(): MediaStream2? {
        return screenCaptureIntent?.let { intent ->
            FactoryHolder.factory()
                .let { factory ->
                    factory.createLocalMediaStream(UUID.randomUUID().toString()).let {
                        MediaStream2(it).also { mediaStream2 ->
                            val videoSource: VideoSource = factory.createVideoSource(true)
                            val screenShareCapturer = ScreenShareCapturer(videoSource, intent)
                            factory.createVideoTrack(UUID.randomUUID().toString(), videoSource).let {
                                ProducerState(it, screenShareCapturer)
                            }.let {
                                mediaStream2.addTrack(it)
                            }
                        }
                    }
                }
        }

    }
}
