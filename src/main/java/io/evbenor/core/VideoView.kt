package io.evbenor.core

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.view.View
import app.meeting.model.JoinedParticipant
import app.meeting.model.VideoScaleType
import controllers.ControllerContainer
import frames.FrameToBitmap
import io.webrtc.VideoFrame
import io.webrtc.VideoSink
import webrtc.ProducerState

/**
 * Shows one participant's camera or screen-share track. render() makes the view a sink of the
 * participant's current track (leaving the one it showed before); every frame that arrives is
 * drawn scaled into the view's bounds, FIT whole inside them or FILL covering them. destroy()
 * leaves the track and drops the last frame.
 */
class VideoView(context: Context) : View(context), VideoSink {
    private var participant: JoinedParticipant? = null
    private var isScreenShare = false
    private var scaleType = VideoScaleType.FIT
    private var track: ProducerState? = null

    @Volatile
    private var lastFrame: Bitmap? = null

    internal fun setup(
        controllerContainer: ControllerContainer,
        participant: JoinedParticipant,
        isScreenShare: Boolean,
        scaleType: VideoScaleType,
    ) {
        this.participant = participant
        this.isScreenShare = isScreenShare
        this.scaleType = scaleType
    }

    fun render() {
        val current = participant?.let { if (isScreenShare) it.screenShareTrack else it.pinnedTrack }
        if (current === track) return
        track?.removeSink(this)
        lastFrame = null
        track = current
        current?.addSink(this)
        postInvalidate()
    }

    fun destroy() {
        track?.removeSink(this)
        track = null
        lastFrame = null
        postInvalidate()
    }

    override fun onFrame(frame: VideoFrame?) {
        if (frame == null) return
        lastFrame = FrameToBitmap(frame, frame.rotation, frame.timestampNs).toBitmap()
        postInvalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val bitmap = lastFrame ?: return
        if (width == 0 || height == 0) return
        val sx = width.toFloat() / bitmap.width
        val sy = height.toFloat() / bitmap.height
        val scale = if (scaleType == VideoScaleType.FILL) maxOf(sx, sy) else minOf(sx, sy)
        val matrix = Matrix().apply {
            postScale(scale, scale)
            postTranslate((width - bitmap.width * scale) / 2f, (height - bitmap.height * scale) / 2f)
        }
        canvas.drawBitmap(bitmap, matrix, null)
    }
}
