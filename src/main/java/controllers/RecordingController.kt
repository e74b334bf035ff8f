/*
 * Tracks a recording's lifecycle state and drives the start and stop calls through the API client,
 * reporting each state change and failure to PollListener subscribers through emitEvent. Both
 * start and stop fail early when not permitted. start sets STARTING and stores the returned
 * RecordingInfo, while stop needs RECORDING and passes through STOPPING to IDLE. Subclasses
 * implement setup, which init runs, and call the protected onRecording hooks to set PAUSED,
 * RECORDING or IDLE.
 */
package controllers

import app.evbenor.presign.ApiClient
import base.EventEmitter
import kotlinx.coroutines.CoroutineScope
import meeting.listener.PollListener
import app.models.RecordingInfo
import dyte.observability.DyteLogger
import app.util2.DyteError
import app.util2.RecordingErrorCode
import app.util2.Result

internal abstract class RecordingController(
    private val apiClient: ApiClient,
    private val permitted: Boolean,
    protected val scope: CoroutineScope
) : EventEmitter<PollListener>() {
    /**
     * Set by start or by the fallback lookup in stop; reading it before either would throw, hence
     * the isInitialized check in stop.
     */
    private lateinit var recordingInfo: RecordingInfo

    private var recordingState = LivestreamState.IDLE

    /**
     * True only between a successful start and a successful stop; when false, stop fetches the
     * active recording instead of reusing older info.
     */
    private var hasCurrentRecordingInfo = false

    open val state: LivestreamState
        get() = recordingState

    fun init() {
        setup()
    }

    /**
     * Singleton callbacks handed to emitEvent; this one calls onPollStarted on a listener.
     */
    private object PausedNotifier : (PollListener) -> Unit {
        override fun invoke(listener: PollListener) {
            listener.onPollStarted()
        }
    }

    private object PeerJoinedNotifier : (PollListener) -> Unit {
        override fun invoke(listener: PollListener) {
            listener.onPollEnded()
        }
    }

    private object PeerLeftNotifier : (PollListener) -> Unit {
        override fun invoke(listener: PollListener) {
            listener.onPollStarted()
        }
    }

    protected fun onRecordingPaused() {
        DyteLogger.debug("DyteRecording::onRecordingPaused::")
        setState(LivestreamState.PAUSED)
        emitEvent(PausedNotifier)
    }

    protected fun onRecordingPeerJoined() {
        DyteLogger.debug("DyteRecording::onRecordingPeerJoined::")
        // A successful start leaves the state at STARTING, and stop refuses anything but
        // RECORDING, so this hook is what makes a started recording stoppable.
        setState(LivestreamState.RECORDING)

        emitEvent(PeerJoinedNotifier)
    }

    protected fun onRecordingPeerLeft() {
        DyteLogger.debug("DyteRecording::onRecordingPeerLeft::")
        setState(LivestreamState.IDLE)

        emitEvent(PeerLeftNotifier)
    }

    abstract fun setup()

    open suspend fun start(): Result<Unit, DyteError> {
        DyteLogger.info("DyteRecording::start::")

        if (!permitted) {
            DyteLogger.debug("DyteRecording::start::not_permitted")
            return Result.Failure(DyteError(RecordingErrorCode.Record_Permission_Not_Given))
        }

        try {
            setState(LivestreamState.STARTING)

            // If this throws, hasCurrentRecordingInfo keeps its previous value and the catch
            // returns the state to IDLE.
            recordingInfo = apiClient.startRecording()
            hasCurrentRecordingInfo = true

            return Result.Success(Unit)
        } catch (exception: Exception) {
            DyteLogger.errorException("RecordingController::start", exception)
            setState(LivestreamState.IDLE)
            emitEvent { it.onPollFailed(exception) }

            return Result.Failure(
                DyteError(
                    RecordingErrorCode.Recording_Start_Exception,
                    exception.message ?: "Unknown exception occurs"
                )
            )
        }
    }

    open suspend fun stop(): Result<Unit, DyteError> {
        DyteLogger.info("DyteRecording::stop::")

        if (!permitted) {
            DyteLogger.debug("DyteRecording::stop::not_permitted")
            return Result.Failure(DyteError(RecordingErrorCode.Record_Permission_Not_Given))
        }

        // For example, a stop issued while still STARTING fails here without any API call.
        if (state != LivestreamState.RECORDING) {
            return Result.Failure(DyteError(RecordingErrorCode.No_Active_Recording_Found))
        }

        try {
            if (!::recordingInfo.isInitialized || !hasCurrentRecordingInfo) {
                // Covers a recording begun elsewhere, or info left from a recording already
                // stopped.
                recordingInfo = apiClient.getActiveRecording()
            }

            // the state may have changed meanwhile, check again that we are still recording
            if (state != LivestreamState.RECORDING) {
                return Result.Failure(DyteError(RecordingErrorCode.No_Active_Recording_Found))
            }

            setState(LivestreamState.STOPPING)

            apiClient.stopRecording(recordingInfo)
            hasCurrentRecordingInfo = false

            setState(LivestreamState.IDLE)

            return Result.Success(Unit)
        } catch (exception: Exception) {
            DyteLogger.errorException("DyteRecording::stop", exception)
            // Returning to RECORDING after a failed stop lets the caller retry stop.
            setState(LivestreamState.RECORDING)
            emitEvent { it.onPollFailed(exception) }

            return Result.Failure(
                DyteError(
                    RecordingErrorCode.Recording_Stop_Exception,
                    exception.message ?: "Unknown exception occurs"
                )
            )
        }
    }

    /**
     * The field is assigned before emitting, so listeners that read state see the new value.
     */
    private fun setState(newState: LivestreamState) {
        recordingState = newState
        emitEvent { it.onRequestReceived(recordingState) }
    }
}
