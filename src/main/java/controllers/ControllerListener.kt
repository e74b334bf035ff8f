/*
 * Pairs add and remove calls for connection, session and stream listeners, and adds
 * onLiveStreamStateChanged, which LiveStreamController calls on each state change, plus dispose
 * for teardown.
 */
package controllers

import meeting.listener.ConnectionListener
import meeting.listener.SessionListener
import meeting.listener.StreamListener

interface ControllerListener {
    fun removeRoomEventListener(listener: ConnectionListener)
    fun addDataUpdateListener(listener: SessionListener)
    fun dispose()
    fun addRoomEventListener(listener: ConnectionListener)
    fun onLiveStreamStateChanged(event: ControllerEvent)
    fun removeDataUpdateListener(listener: SessionListener)
    fun addLiveStreamListener(listener: StreamListener)
    fun removeLiveStreamListener(listener: StreamListener)
}
