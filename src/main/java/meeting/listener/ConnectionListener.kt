/*
 * Callbacks for connection, tab and error events that extend LifecycleListener, so an implementer
 * also gets its lifecycle callbacks; every method defaults to an empty body.
 */
package meeting.listener

import app.meeting.model.ScreenShareType
import spotlight.ActiveTab

interface ConnectionListener : LifecycleListener {

    fun onTabOpened(id: String, tabType: ScreenShareType) {}

    fun onTabChanged(activeTab: ActiveTab) {}

    fun onConnecting() {}

    fun onConnected() {}

    fun onDisconnected() {}

    fun onReconnecting() {}

    fun onReconnected() {}

    fun onConnectionFailed(exception: Exception) {}

    fun onTimeout() {}

    fun onClosed() {}

    fun onHeartbeat() {}

    /**
     * Takes no argument, unlike ParticipantListener's onParticipantJoined, so it only signals that
     * a join happened.
     */
    fun onParticipantJoined() {}

    fun onErrorOccurred(exception: Exception) {}
}
