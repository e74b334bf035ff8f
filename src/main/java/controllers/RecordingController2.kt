/*
 * Feeds recording started, stopped and paused events from the socket service into the base
 * RecordingController. setup registers one listener for each event code. Each listener decodes the
 * payload when one is present, then calls the matching base callback.
 */
package controllers

import app.evbenor.presign.ApiClient
import kotlinx.coroutines.CoroutineScope
import observability.Logger
import recording.RecordingEvent
import id.MessageListener
import id.SignalingProtocol
import id.SockratesSocketService

internal class RecordingController2(
    apiClient: ApiClient, isLogging: Boolean, private val socket: SockratesSocketService, scope: CoroutineScope
) : RecordingController(apiClient, isLogging, scope) {

    override fun setup() {
        Logger.info("DyteRecording::using socket-service-recording::")
        // The listener fields are reused, so the same three instances are registered each time
        // setup runs.
        socket.addMessageListener(SignalingProtocol.RoomRequestType.RECORDING_STARTED.code, recordingStartedListener)
        socket.addMessageListener(SignalingProtocol.RoomRequestType.RECORDING_STOPPED.code, recordingStoppedListener)
        socket.addMessageListener(SignalingProtocol.RoomRequestType.RECORDING_PAUSED.code, recordingPausedListener)
    }

    private val recordingStartedListener = object : MessageListener {
        override fun onMessage(what: Int, streamId: String?, data: ByteArray?) {
            try {
                // With data null, decoding is skipped and onRecordingPeerJoined still runs.
                data?.let {
                    RecordingEvent.ADAPTER.decode(it)
                }
                // A started recording is reported to the base as the recording peer joining.
                this@RecordingController2.onRecordingPeerJoined()
            } catch (e: java.lang.Error) {
                Logger.error("RecordingController: Error in recording started broadcast $e")
            }
        }
    }

    private val recordingStoppedListener = object : MessageListener {
        override fun onMessage(what: Int, streamId: String?, data: ByteArray?) {
            try {
                data?.let {
                    RecordingEvent.ADAPTER.decode(it)
                }
                // A stopped recording is reported as the recording peer leaving, whether or not
                // data was present.
                this@RecordingController2.onRecordingPeerLeft()
            } catch (e: Error) {
                Logger.error("RecordingController: Error in recording stopped broadcast $e")
            }
        }
    }

    private val recordingPausedListener = object : MessageListener {
        override fun onMessage(what: Int, streamId: String?, data: ByteArray?) {
            try {
                data?.let {
                    RecordingEvent.ADAPTER.decode(it)
                }
                // A pause goes to onRecordingPaused, the same way the other two events do.
                this@RecordingController2.onRecordingPaused()
            } catch (e: Error) {
                Logger.error("RecordingController: Error in recording paused broadcast $e")
            }
        }
    }
}
