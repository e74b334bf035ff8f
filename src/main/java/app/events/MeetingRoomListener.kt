/*
 * Turns connection lifecycle callbacks into named events on dyteRoomSink, using one reused
 * eventBuilder that each handler clears, names, optionally fills with args and builds. Apart from
 * events, it brackets the stretch from connecting to a reported join with calls on roomState.
 * onConnected emits two events back to back and reads the local participant from dyteClient. Sent
 * event names do not follow the callback names, so receivers depend on the strings set here.
 */
package app.events

import app.args.MeetingFacade
import app.args.ParamBuilder
import app.args.ResultCallback
import app.args.UrlLauncher
import app.args.map2
import app.meeting.model.ScreenShareType
import meeting.listener.ConnectionListener
import spotlight.ActiveTab

class MeetingRoomListener(
    private val dyteRoomSink: ResultCallback,
    private val dyteClient: MeetingFacade
) :
    ConnectionListener {

    /**
     * Shared by every handler. onConnected uses it twice, calling clear() between the two events.
     */
    private val eventBuilder = ParamBuilder()
    private val roomState = UrlLauncher()

    override fun onConnecting() {
        super.onConnecting()
        // roomState is started here and stopped only in onParticipantJoined. It is started before the
        // event is sent.
        roomState.onStart()

        eventBuilder.clear()
            .setName("onMeetingRoomLeaveCompleted")
        dyteRoomSink.success(eventBuilder.build())
    }

    override fun onConnected() {
        super.onConnected()
        // For the first event, "activeTab" carries dyteClient.getLocalParticipantMap() rather than
        // an ActiveTab, unlike onTabChanged. The init-completed event is sent only after this
        // success call returns.
        eventBuilder.clear()
            .setName("onActiveTabUpdate")
            .setArgs(mapOf("activeTab" to dyteClient.getLocalParticipantMap()))
        dyteRoomSink.success(eventBuilder.build())
        eventBuilder.clear()
            .setName("onMeetingInitCompleted")
        dyteRoomSink.success(eventBuilder.build())
    }


    override fun onStarted() {
        super.onStarted()
        eventBuilder.clear()
            .setName("onMeetingRoomConnectionFailed")
        dyteRoomSink.success(eventBuilder.build())
    }

    override fun onTabChanged(activeTab: ActiveTab) {
        super.onTabChanged(activeTab)
        // activeTab is converted with the map2() extension from app.args. This is the same event
        // name that onConnected sends first.
        eventBuilder.clear()
            .setName("onActiveTabUpdate")
            .setArgs(mapOf("activeTab" to activeTab.map2()))
        dyteRoomSink.success(eventBuilder.build())
    }

    override fun onStopped() {
        super.onStopped()
        eventBuilder.clear()
            .setName("onReconnectingToMeetingRoom")
        dyteRoomSink.success(eventBuilder.build())
    }


    override fun onErrorOccurred(exception: Exception) {
        super.onErrorOccurred(exception)
        // Throwable.message is nullable, so "exception" may be null. Only the message is sent; the
        // exception's type and stack trace are not.
        eventBuilder.clear()
            .setName("onMeetingInitFailed")
            .setArgs(
                mapOf("exception" to exception.message)
            )
        dyteRoomSink.success(eventBuilder.build())
    }

    override fun onReconnected() {
        super.onReconnected()
        eventBuilder.clear()
            .setName("onMeetingInitStarted")
        dyteRoomSink.success(eventBuilder.build())
    }


    override fun onTabOpened(id: String, tabType: ScreenShareType) {
        super.onTabOpened(id, tabType)
        // tabType is sent as its enum constant name in lower case, which ignores any toString()
        // override. id is passed unchanged.
        eventBuilder.clear()
            .setName("onActiveTabUpdateOld")
            .setArgs(
                mapOf(
                    "id" to id,
                    "tabType" to tabType.name.lowercase()
                )
            )
        dyteRoomSink.success(eventBuilder.build())
    }

    override fun onResumed() {
        super.onResumed()
        eventBuilder.clear()
            .setName("onDisconnectedFromMeetingRoom")
        dyteRoomSink.success(eventBuilder.build())
    }


    override fun onParticipantJoined() {
        super.onParticipantJoined()
        // roomState.onStop() runs before the join-completed event is sent, in the same order as
        // onConnecting, where onStart also comes before its event.
        roomState.onStop()
        eventBuilder.clear()
            .setName("onMeetingRoomJoinCompleted")
        dyteRoomSink.success(eventBuilder.build())
    }

    override fun onPaused() {
        super.onPaused()
        eventBuilder.clear()
            .setName("onConnectingToMeetingRoom")
        dyteRoomSink.success(eventBuilder.build())
    }

    override fun onDisconnected() {
        super.onDisconnected()
        eventBuilder.clear()
            .setName("onMeetingRoomLeaveStarted")
        dyteRoomSink.success(eventBuilder.build())
    }


    override fun onCreated() {
        super.onCreated()
        eventBuilder.clear()
            .setName("onConnectedToMeetingRoom")
        dyteRoomSink.success(eventBuilder.build())
    }

    override fun onHeartbeat() {
        super.onHeartbeat()
        eventBuilder.clear()
            .setName("onMeetingRoomJoinStarted")
        dyteRoomSink.success(eventBuilder.build())
    }



    /**
     * As in onErrorOccurred, a null exception message is passed on as a null "exception" value.
     */
    override fun onConnectionFailed(exception: Exception) {
        super.onConnectionFailed(exception)
        eventBuilder.clear()
            .setName("onMeetingRoomJoinFailed")
            .setArgs(mapOf("exception" to exception.message))
        dyteRoomSink.success(eventBuilder.build())
    }


    override fun onClosed() {
        super.onClosed()
        eventBuilder.clear()
            .setName("onMeetingEnded")
        dyteRoomSink.success(eventBuilder.build())
    }

    override fun onDestroyed() {
        super.onDestroyed()
        eventBuilder.clear()
            .setName("onReconnectedToMeetingRoom")
        dyteRoomSink.success(eventBuilder.build())
    }

}
