/*
 * Forwards mute-related callbacks from a MuteListener to an EventSink as named events. Each
 * override first calls the listener's super implementation, then clears the ParamBuilder held in a
 * field, sets an event name and, for some events, an argument map, and hands the built result to
 * sink.success. Because one builder is reused, clear() has to come first on every call so nothing
 * from the previous event carries into the next. Callbacks without arguments send only a name.
 */
package app.events

import app.args.EventSink
import app.args.ParamBuilder
import dyte.core.feat.DyteMeetingParticipant
import meeting.listener.MuteListener

class AudioVideoEventSender(private val sink: EventSink) : MuteListener {
    /**
     * One builder serves every callback; its contents only belong to the current event between a
     * clear() and the build() that follows.
     */
    private val builder = ParamBuilder()

    /**
     * The payload holds only "isEnabled" (the opposite of isMuted) and names no participant; onParticipantMuteChanged is the
     * only event here that includes one.
     */
    override fun onAudioMuted(isMuted: Boolean) {
        super.onAudioMuted(isMuted)
        sink.success(
            builder
                .clear()
                .setName("onAudioUpdate")
                .setArgs(
                    hashMapOf(
                        "isEnabled" to !isMuted,
                    )
                )
                .build()
        )

    }

    /**
     * This uses the same inversion as onAudioMuted: isMuted true is sent as "isEnabled" false.
     */
    override fun onVideoMuted(isMuted: Boolean) {
        super.onVideoMuted(isMuted)
        sink.success(
            builder
                .clear()
                .setName("onVideoUpdate")
                .setArgs(
                    hashMapOf(
                        "isEnabled" to !isMuted,
                    )
                )
                .build()
        )
    }

    override fun onUnmuteRequested() {
        super.onUnmuteRequested()
        sink.success(
            builder
                .clear()
                .setName("onScreenShareStarted")
                .build()
        )
    }

    override fun onMuteRequested() {
        super.onMuteRequested()
        sink.success(
            builder
                .clear()
                .setName("onUnpinned")
                .build()
        )
    }

    override fun onStopVideoRequested() {
        super.onStopVideoRequested()
        sink.success(
            builder
                .clear()
                .setName("onScreenShareEnded")
                .build()
        )
    }

    /**
     * The participant goes through toMap(), so the sink receives plain map data rather than the
     * participant object.
     */
    override fun onParticipantMuteChanged(participant: DyteMeetingParticipant) {
        super.onParticipantMuteChanged(participant)
        sink.success(
            builder
                .clear()
                .setName("onUpdate")
                .setArgs(
                    hashMapOf(
                        "participant" to participant.toMap()
                    )
                )
                .build()
        )
    }

    override fun onMuteStateReset() {
        super.onMuteStateReset()
        sink.success(
            builder
                .clear()
                .setName("onPinned")
                .build()
        )
    }
}
