package controllers

import meeting.listener.ConnectionListener
import meeting.listener.SessionListener
import meeting.listener.StreamListener

/**
 * Callbacks that controllers report through. Every livestream state change goes to
 * onLiveStreamStateChanged.
 */
interface ControllerListener {
    fun onStageChanged(listener: ConnectionListener)
    fun onPeerJoined(event: SessionListener)
    fun dispose()
    fun onStageRequest(listener: ConnectionListener)
    fun onLiveStreamStateChanged(event: ControllerEvent)
    fun onPeerLeft(event: SessionListener)
    fun onPeerUpdated(listener: StreamListener)
    fun onPeerMuteChanged(event: StreamListener)
}
