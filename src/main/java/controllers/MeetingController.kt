package controllers

import app.util2.MeetingError
import app.util2.MeetingErrorCode
import connection.ConnectionStateListener
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import meeting.listener.MeetingListener
import observability.Logger
import socket3.SockratesState

class MeetingController {

    /**
     * Like the runners below, this does nothing when no callback is set.
     */
    class MeetingInitFailedCallbackRunner(private val onError: ((MeetingError) -> Unit)?) {
        operator fun invoke() {
            onError?.invoke(MeetingError(MeetingErrorCode.Meeting_Init_Failed))
        }
    }

    class InvalidBaseUrlCallbackRunner(private val onError: ((MeetingError) -> Unit)?) {
        operator fun invoke() {
            onError?.invoke(MeetingError(MeetingErrorCode.Invalid_Base_Url))
        }
    }

    class InvalidAuthTokenCallbackRunner(private val onError: ((MeetingError) -> Unit)?) {
        operator fun invoke() {
            onError?.invoke(MeetingError(MeetingErrorCode.Invalid_Auth_Token))
        }
    }

    class UnknownErrorCallbackRunner(private val onError: ((MeetingError) -> Unit)?) {
        operator fun invoke() {
            onError?.invoke(MeetingError(MeetingErrorCode.Unknown_Error))
        }
    }

    class DoInitSuccessCallbackRunner(private val onSuccess: (() -> Unit)?) {
        operator fun invoke() {
            onSuccess?.invoke()
        }
    }

    class ErrorCallbackHandler(private val onError: ((MeetingError) -> Unit)?) {

        fun handleError(error: MeetingError) {
            onError?.let {
                // Posts the error to the main thread instead of calling back on the caller's
                // thread, so handleError returns before onError runs. Each call creates its own
                // MainScope, and a null onError does nothing.
                MainScope().launch {
                    onError.invoke(error)
                }
            }
        }

    }

    // Forwards socket connection state changes into the controller's state flow.
    class ConnectionStateForwarder(private val controller: MeetingController) :
        ConnectionStateListener {

        override fun onConnectionStateChanged(newState: SockratesState) {

            // Emits in a coroutine so the listener callback is not blocked if emit suspends.
            controller.coroutineScope.launch {
                controller.stateFlow.emit(newState)
            }

        }
    }

    class JoinRoomStateCheck() {

        /**
         * True means the socket is not Open, so the check fails for any other state.
         */
        operator fun invoke(state: SockratesState): Boolean {

            return state != SockratesState.Open

        }

    }

    /**
     * Only the MeetingError half of the pair is reported, and the Exception is dropped.
     */
    class DoInitErrorCallbackRunner(private val onError: ((MeetingError) -> Unit)?, private val errorPair: Pair<Exception, MeetingError>) {
        operator fun invoke() {
            onError?.invoke(errorPair.second)
        }
    }

    class InitErrorCallbackRunner(private val onError: ((MeetingError) -> Unit)?, private val errorPair: Pair<Exception, MeetingError>) {
        operator fun invoke() {
            onError?.invoke(errorPair.second)
        }
    }

    class MediaConfigApplier(
        private val controller: MeetingController,
    ) : (MeetingListener) -> Unit {
        override fun invoke(listener: MeetingListener) {
            listener.onVideoParticipantChanged(controller.socketConnection.videoParticipant())
        }
    }

    object AvPermissionsGrantedLog : () -> Unit {
        override fun invoke() {
            Logger.error("both audio and video platform permissions are granted")
        }
    }

    object AvPermissionsDeniedLog : () -> Unit {
        override fun invoke() {
            Logger.error("we do not have access to audio/video permissions")
        }
    }

    class JoinRoomPermissionsGranted(
        private val onGranted: (() -> Unit)?,
        private val controller: MeetingController,
    ) : () -> Unit {
        override fun invoke() {
            // The callback is queued on the main thread, so reportCallStatsDelegate below may run
            // first. Stats are reported even when onGranted is null.
            onGranted?.let { cb ->
                MainScope().launch {
                    cb.invoke()
                }
            }
            controller.reportCallStatsDelegate()
        }
    }

}
