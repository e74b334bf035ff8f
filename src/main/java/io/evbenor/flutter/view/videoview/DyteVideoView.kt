package io.evbenor.flutter.view.videoview

import android.content.Context
import android.view.ViewGroup
import android.widget.FrameLayout
import io.evbenor.core.VideoView
import app.meeting.model.JoinedParticipant
import res.R

class DyteVideoView(private val dyteParticipant: JoinedParticipant, context: Context) :
    FrameLayout(context) {
    private var container: FrameLayout

    /**
     * Inflation must come first: the container lookup and attachVideoView both depend on it.
     */
    init {
        inflate(context, R.layout.video_view, this)
        container = findViewById(R.id.dyte_video_view)!!
        attachVideoView()
    }

    fun release() {
        // The render view is shared through the view cache, so it is handed back detached.
        container.removeAllViews()
    }

    /**
     * Clears the container first, so repeated calls leave at most one render view. Without a
     * render view the container stays empty.
     */
    fun attachVideoView() {
        val videoView: VideoView? = dyteParticipant.videoView
        val container1 = container
        container1.removeAllViews()
        // Detach the render view from any previous parent before re-adding it here
        (videoView?.parent as? ViewGroup)?.removeView(videoView)

        if (videoView != null) {
            container.addView(videoView)

            videoView.render()
        }
    }
}
