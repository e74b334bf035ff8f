package io.evbenor.core.media

import media.edge.ConsumerToggleRequest
import app.hive.HiveConsumer
import meeting.listener.MeetingListener
import app.hive.socket.HiveRequestHandler

class DyteHive {
    /**
     * Sends the toggle request through the socket handler of the hive passed in, which need not be
     * this instance.
     */
    private suspend fun handleResumeConsumerStep1(hive: DyteHive, request: ConsumerToggleRequest) {
        val handler: HiveRequestHandler = getSocketHandlerOf(hive)
        handler.sendMediaUpdate(request)
    }

    /**
     * Resumes the consumer locally only; no socket message is sent from this step.
     */
    private suspend fun handleResumeConsumerStep2(consumer: HiveConsumer) {
        consumer.resume2()
    }


    object ReleaseAction {
        fun release(listener: MeetingListener) {
            listener.onMeetingLeft()
        }
    }

    /**
     * Audio actions report through onRecordingChanged and video actions through onLiveChanged,
     * passing true to enable and false to disable.
     */
    object EnableAudioAction {
        fun enableAudio(listener: MeetingListener) {
            listener.onRecordingChanged(true)
        }
    }

    object DisableAudioAction {
        fun disableAudio(listener: MeetingListener) {
            listener.onRecordingChanged(false)
        }
    }

    object EnableVideoAction {
        fun enableVideo(listener: MeetingListener) {
            listener.onLiveChanged(true)
        }
    }

    object DisableVideoAction {
        fun disableVideo(listener: MeetingListener) {
            listener.onLiveChanged(false)
        }
    }


}
