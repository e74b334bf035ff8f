/*
 * Routes controller state events to three listener lists: connection, stream and session
 * listeners. Callers add and remove listeners, and onLiveStreamStateChanged hands each event to
 * dispatchEvent on the main dispatcher. dispatchEvent picks one branch by event type and calls the
 * matching callbacks. Some branches read current data from other controllers in
 * controllerContainer at dispatch time. dispose empties the connection and session lists, and the
 * Recording branch calls it after notifying.
 */
package controllers

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import meeting.listener.ConnectionListener
import meeting.listener.SessionListener
import meeting.listener.StreamListener

internal class EventController(controllerContainer: ControllerContainer) :
    AbstractPermissionController(controllerContainer), ControllerListener {
    /**
     * Connection listeners hear Paused, Idle, ErrorWithException, Streaming, Unknown, Recording,
     * ActiveTabChanged, Stopped, ParticipantJoined and FailedWithException.
     */
    private val roomEventsListeners: ArrayList<ConnectionListener> = ArrayList<ConnectionListener>()
    /**
     * Stream listeners hear Ended, Reconnecting, Connected, Connecting, Disconnected and
     * ValueEvent, and dispose leaves this list untouched.
     */
    private val liveStreamEventsListeners: ArrayList<StreamListener> = ArrayList<StreamListener>()
    /**
     * Session listeners hear Idle, ParticipantJoined, Muted, ScreenSharesChanged and
     * ActivePluginsChanged.
     */
    private val dataUpdateListeners: ArrayList<SessionListener> = ArrayList<SessionListener>()
    /**
     * Duplicates are not filtered, so a listener added twice is called twice for each event.
     */
    override fun addRoomEventListener(roomEventsListener: ConnectionListener) {
        roomEventsListeners.add(roomEventsListener)
    }

    /**
     * ArrayList.remove drops only the first occurrence, so a listener that was added twice needs
     * two removals.
     */
    override fun removeRoomEventListener(roomEventsListener: ConnectionListener) {
        if (roomEventsListeners.contains(roomEventsListener)) roomEventsListeners.remove(
            roomEventsListener
        )
    }

    override fun addLiveStreamListener(liveStreamEventsListener: StreamListener) {
        liveStreamEventsListeners.add(liveStreamEventsListener)
    }

    override fun removeLiveStreamListener(liveStreamEventsListener: StreamListener) {
        if (liveStreamEventsListeners.contains(liveStreamEventsListener)) liveStreamEventsListeners.remove(
            liveStreamEventsListener
        )
    }

    override fun addDataUpdateListener(dataUpdateListener: SessionListener) {
        dataUpdateListeners.add(dataUpdateListener)
    }

    /**
     * There is no contains check here, but remove on an absent listener just returns false, so the
     * outcome matches the other two remove methods.
     */
    override fun removeDataUpdateListener(dataUpdateListener: SessionListener) {
        dataUpdateListeners.remove(dataUpdateListener)
    }

    /**
     * This returns at once, and listeners are called later from the launched coroutine, not during
     * this call.
     */
    override fun onLiveStreamStateChanged(eventType: ControllerEvent) {
        // Listeners are always notified on the main thread
        scope.launch {
            withContext(Dispatchers.Main) {
                dispatchEvent(
                    eventType
                )
            }
        }
    }

    /**
     * Object events are matched by equality and data-carrying events by type check, and an event
     * with no branch does nothing. Each loop walks a fresh copy of its list, so a listener that
     * adds or removes listeners inside a callback does not disturb the loop in progress.
     */
    private fun dispatchEvent(eventType: ControllerEvent) {
        if (eventType == ControllerEvent.Paused) {
            for (listener in ArrayList<ConnectionListener>(roomEventsListeners)) {
                listener.onDisconnected()
            }
        } else if (eventType == ControllerEvent.Idle) {
            // Idle sends three rounds in order: permissions, then the active plugin list, then
            // onConnected. Every session listener therefore has both updates before any connection
            // listener hears of the connection, and each round copies the list again.
            for (listener in ArrayList<SessionListener>(
                dataUpdateListeners
            )
            ) {
                listener.onSessionCreated(controllerContainer.selfController.selfParticipant.permissions)
            }
            for (listener in ArrayList<SessionListener>(
                dataUpdateListeners
            )
            ) {
                listener.onPluginsUpdated(
                    controllerContainer.pluginsController
                        .activePluginList
                )
            }
            for (listener in ArrayList<ConnectionListener>(roomEventsListeners)) {
                listener.onConnected()
            }
        } else if (eventType is ControllerEvent.ErrorWithException) {
            for (listener in ArrayList<ConnectionListener>(roomEventsListeners)) {
                listener.onConnectionFailed(eventType.exception)
            }
        } else if (eventType == ControllerEvent.Streaming) {
            for (listener in ArrayList<ConnectionListener>(roomEventsListeners)) {
                listener.onReconnected()
            }
        } else if (eventType == ControllerEvent.Unknown) {
            for (listener in ArrayList<ConnectionListener>(roomEventsListeners)) {
                listener.onClosed()
            }
        } else if (eventType == ControllerEvent.Recording) {
            // After onConnecting, dispose empties the connection and session lists, so those
            // listeners must be added again to hear later events, while stream listeners stay
            // registered.
            for (listener in ArrayList<ConnectionListener>(roomEventsListeners)) {
                listener.onConnecting()
            }
            dispose()
        } else if (eventType is ControllerEvent.ActiveTabChanged) {
            // Each listener gets onTabChanged and then onTabOpened with the same tab's id and type
            // before the next listener is called.
            for (listener in ArrayList<ConnectionListener>(roomEventsListeners)) {
                listener.onTabChanged(eventType.activeTab)
                listener.onTabOpened(eventType.activeTab.id, eventType.activeTab.type)
            }
        } else if (eventType == ControllerEvent.Stopped) {
            for (listener in ArrayList<ConnectionListener>(roomEventsListeners)) {
                listener.onHeartbeat()
            }
        } else if (eventType is ControllerEvent.ParticipantJoined) {
            // Connection listeners are told first, and then session listeners receive the self
            // participant's permissions again.
            for (listener in ArrayList<ConnectionListener>(roomEventsListeners)) {
                listener.onParticipantJoined()
            }
            for (listener in ArrayList<SessionListener>(dataUpdateListeners)) {
                listener.onSessionCreated(controllerContainer.selfController.selfParticipant.permissions)
            }
        } else if (eventType is ControllerEvent.FailedWithException) {
            for (listener in ArrayList<ConnectionListener>(roomEventsListeners)) {
                listener.onErrorOccurred(eventType.exception)
            }
        } else if (eventType == ControllerEvent.Ended) {
            for (listener in ArrayList<StreamListener>(
                liveStreamEventsListeners
            )
            ) {
                listener.onStreamEnded()
            }
        } else if (eventType == ControllerEvent.Reconnecting) {
            // Reconnecting, Connecting and Disconnected follow one pattern: all stream listeners
            // first get data, then all get the state callback. getSnapshot is called once per
            // listener, not once per event.
            for (listener in ArrayList<StreamListener>(
                liveStreamEventsListeners
            )
            ) {
                listener.onStreamData(controllerContainer.liveStreamController.getSnapshot())
            }
            for (listener in ArrayList<StreamListener>(
                liveStreamEventsListeners
            )
            ) {
                listener.onStreamResumed()
            }
        } else if (eventType == ControllerEvent.Connected) {
            for (listener in ArrayList<StreamListener>(
                liveStreamEventsListeners
            )
            ) {
                listener.onStreamStarted()
            }
        } else if (eventType == ControllerEvent.Connecting) {
            for (listener in ArrayList<StreamListener>(
                liveStreamEventsListeners
            )
            ) {
                listener.onStreamData(controllerContainer.liveStreamController.getSnapshot())
            }
            for (listener in ArrayList<StreamListener>(
                liveStreamEventsListeners
            )
            ) {
                listener.onStreamStopped()
            }
        } else if (eventType == ControllerEvent.Disconnected) {
            for (listener in ArrayList<StreamListener>(
                liveStreamEventsListeners
            )
            ) {
                listener.onStreamData(controllerContainer.liveStreamController.getSnapshot())
            }
            for (listener in ArrayList<StreamListener>(
                liveStreamEventsListeners
            )
            ) {
                listener.onStreamPaused()
            }
        } else if (eventType is ControllerEvent.ValueEvent) {
            // The event's value is passed through unchanged as the new buffer size.
            for (listener in ArrayList<StreamListener>(
                liveStreamEventsListeners
            )
            ) {
                listener.onBufferSizeChanged(eventType.value)
            }
        } else if (eventType == ControllerEvent.Muted) {
            // All five values are read from metaController when the event is dispatched, and the
            // meeting type is sent as its enum name string.
            for (listener in ArrayList<SessionListener>(
                dataUpdateListeners
            )
            ) {
                listener.onSessionConfigured(
                    controllerContainer.metaController.roomName,
                    controllerContainer.metaController
                        .meetingTitle,
                    controllerContainer.metaController
                        .meetingStartedTimestamp,
                    controllerContainer.metaController.meetingType.name,
                    controllerContainer.metaController.mediaConfig
                )
            }
        } else if (eventType is ControllerEvent.ScreenSharesChanged) {
            for (listener in ArrayList<SessionListener>(
                dataUpdateListeners
            )
            ) {
                listener.onParticipantsUpdated(eventType.screenShares)
            }
        } else if (eventType is ControllerEvent.ActivePluginsChanged) {
            for (listener in ArrayList<SessionListener>(dataUpdateListeners)) {
                listener.onPluginsUpdated(eventType.activePlugins)
            }
        } else if (eventType == ControllerEvent.Initializing) {
            // Initializing notifies none of the lists here and is handed to selfController's
            // emitEvent instead.
            controllerContainer.selfController.emitEvent { it.onMeetingResumed() }
        }
    }

    /**
     * Only two of the three lists are cleared, and later add calls still work on the emptied
     * lists.
     */
    override fun dispose() {
        roomEventsListeners.clear()
        dataUpdateListeners.clear()
    }
}
