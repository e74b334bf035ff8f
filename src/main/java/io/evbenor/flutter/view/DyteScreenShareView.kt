/*
 * Shows a participant's screen-share video inside a container inflated from a layout, and rebinds
 * it when the participant's mute state resets or a stop-video request arrives. A single listener
 * is created and registered during construction. It is removed whenever the view leaves the window
 * and added again on reattach. The listening flag keeps the first onAttachedToWindow after
 * construction from registering the listener a second time.
 */
package io.evbenor.flutter.view

import android.content.Context
import android.view.ViewGroup
import android.widget.FrameLayout
import dyte.core.feat.DyteMeetingParticipant
import flutterplugin.R
import meeting.listener.MuteListener
import app.meeting.model.JoinedParticipant

class DyteScreenShareView(
    dyteParticipant: JoinedParticipant,
    context: Context,
) : FrameLayout(context) {
    private val participant: JoinedParticipant = dyteParticipant
    private var container: FrameLayout
    /**
     * Created once in observeParticipant and reused for every re-registration; listening tells
     * whether it is currently added to the participant.
     */
    private var updateListener: MuteListener? = null
    private var listening = false

    init {
        inflate(context, R.layout.screenshare_view, this)
        container = findViewById<FrameLayout>(R.id.screen_share_view) as FrameLayout
        attachParticipant(dyteParticipant)
        observeParticipant()
    }

    private fun observeParticipant() {
        val listener =
            object : MuteListener {
                // Only this callback and onStopVideoRequested rebind the view; the other callbacks
                // just run the interface defaults.
                override fun onMuteStateReset() {
                    super.onMuteStateReset()
                    // This uses the outer participant field, rebinding its current screenShareView
                    // into the container.
                    attachParticipant(participant)
                }

                override fun onAudioMuted(isMuted: Boolean) {
                    super.onAudioMuted(isMuted)
                }

                override fun onUnmuteRequested() {
                    super.onUnmuteRequested()
                }

                override fun onVideoMuted(isMuted: Boolean) {
                    super.onVideoMuted(isMuted)
                }

                override fun onMuteRequested() {
                    super.onMuteRequested()
                }

                override fun onParticipantMuteChanged(participant: DyteMeetingParticipant) {
                    super.onParticipantMuteChanged(participant)
                }

                override fun onStopVideoRequested() {
                    super.onStopVideoRequested()
                    attachParticipant(participant)
                }
            }
        participant.addUpdateListener(listener)
        updateListener = listener
        listening = true
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        val listener = updateListener
        // Right after construction, listening is already true, so this skips the duplicate add.
        if (listener != null && !listening) {
            participant.addUpdateListener(listener)
            listening = true
        }
    }

    override fun onDetachedFromWindow() {
        // Unregisters while still attached, so a detached view no longer rebinds on participant
        // events.
        updateListener?.let { participant.removeUpdateListener(it) }
        listening = false
        super.onDetachedFromWindow()
    }

    private fun attachParticipant(dyteParticipant: JoinedParticipant) {
        val videoView = dyteParticipant.screenShareView
        container.removeAllViews()
        // A view can have only one parent, so detach it from the previous one first
        val parent = videoView.parent
        if (parent is ViewGroup) {
            parent.removeView(videoView)
        }
        container.addView(videoView)
        // Rendering starts only after the view sits in the container, and it runs again on every
        // rebind.
        videoView.render()
    }
}
