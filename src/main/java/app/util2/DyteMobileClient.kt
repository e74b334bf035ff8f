package app.util2

import app.media2.UtilsProvider
import app.meeting.model.MeetingInfo
import app.meeting.model.MeetingInfoV2
import app.meeting.model.RoomParticipants
import app.meeting.model.SelfParticipant
import controllers.MeetingController
import dyte.core.feat.DyteChat
import dyte.core.feat.DyteLiveStream
import dyte.core.feat.MeetingInfo as DyteMeta
import dyte.core.feat.DytePlugins
import dyte.core.feat.DytePoll
import dyte.core.feat.DyteRecording
import dyte.core.feat.Stage
import dyte.observability.DyteLogger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.newSingleThreadContext
import meeting.listener.AttachmentListener
import meeting.listener.BreakoutListener
import meeting.listener.ConnectionListener
import meeting.listener.MeetingListener
import meeting.listener.ParticipantListener
import meeting.listener.ParticipantStateListener
import meeting.listener.PluginListener
import meeting.listener.PollListener
import meeting.listener.SessionListener
import meeting.listener.StageListener
import meeting.listener.StreamListener

/**
 * A meeting is a real-time communication session, like a video call and holds other features like
 * chat, polls, plugins, etc., all of these are implementations in the meeting class provides simple
 * methods to interact with these features.
 */
open class DyteMobileClient internal constructor(
    dytePlatformUtilsProvider: UtilsProvider
) {
    /**
     * Every public method delegates to this controller; this class holds no meeting state of its
     * own.
     */
    private var core: MeetingController = MeetingController(
        utilsProvider = dytePlatformUtilsProvider
    )
    /**
     * All launched work runs on this one dedicated thread, so calls start in the order they were
     * launched. A suspending call can still let a later one begin before it finishes.
     */
    private val scope: CoroutineScope =
        CoroutineScope(SupervisorJob() + newSingleThreadContext("DyteMobileClient"))

    /**
     * Remove listener for chat events
     *
     * @param chatEventsListener
     */
    open fun removeChatEventsListener(chatEventsListener: AttachmentListener) {
        core.getChatEvents().removeListener(listener = chatEventsListener)
    }

    /**
     * Remove listener for data updates.
     *
     * @param dataUpdateListener
     */
    open fun removeDataUpdateListener(dataUpdateListener: SessionListener) {
        core.getEventController().removeDataUpdateListener(listener = dataUpdateListener)
    }

    /**
     * Remove listener for LIVE Stream Events
     *
     * @param liveStreamEventsListener
     */
    open fun removeLiveStreamEventsListener(liveStreamEventsListener: StreamListener) {
        core.getEventController().removeLiveStreamListener(listener = liveStreamEventsListener)
    }

    /**
     * Remove listener for room events
     *
     * @param roomEventListener
     */
    open fun removeRoomEventListener(roomEventListener: ConnectionListener) {
        // Room listeners are registered with two sources, so removal must clear both. Dropping
        // either line leaves the listener still receiving those events.
        core.getSocketController().removeListener(listener = roomEventListener)
        core.getEventController().removeRoomEventListener(listener = roomEventListener)
    }

    /**
     * Remove listener for participant events
     *
     * @param participantEventsListener
     */
    open fun removeParticipantEventsListener(participantEventsListener: ParticipantListener) {
        core.getParticipantEvents().removeListener(listener = participantEventsListener)
    }

    /**
     * Remove listener for plugin events
     *
     * @param pluginEventsListener
     */
    open fun removePluginEventsListener(pluginEventsListener: PluginListener) {
        core.getPluginEvents().removeListener(listener = pluginEventsListener)
    }

    /**
     * Remove listener for poll events
     *
     * @param pollEventsListener
     */
    open fun removePollEventsListener(pollEventsListener: BreakoutListener) {
        core.getPollEvents().removeListener(listener = pollEventsListener)
    }

    /**
     * Remove listener for recording events
     *
     * @param recordingEventsListener
     */
    open fun removeRecordingEventsListener(recordingEventsListener: PollListener) {
        core.getRecordingEvents().removeListener(listener = recordingEventsListener)
    }

    /**
     * Remove listener for self events
     *
     * @param selfEventsListener
     */
    open fun removeSelfEventsListener(selfEventsListener: MeetingListener) {
        core.getSelfEvents().removeListener(listener = selfEventsListener)
    }

    /**
     * Remove listener for stage events
     *
     * @param stageEventsListener
     */
    open fun removeStageEventsListener(stageEventsListener: StageListener) {
        core.getStageEvents().removeListener(listener = stageEventsListener)
    }

    /**
     * Remove listener for waitlist events
     *
     * @param waitlistEventsListener
     */
    open fun removeWaitlistEventsListener(waitlistEventsListener: ParticipantStateListener) {
        core.getWaitlistEvents().removeListener(listener = waitlistEventsListener)
    }

    /**
     * Add the listener to observe chat events
     *
     * @param chatEventsListener
     */
    open fun addChatEventsListener(chatEventsListener: AttachmentListener) {
        core.getChatEvents().addListener(listener = chatEventsListener)
    }

    /**
     * Add listener for data updates.
     *
     * @param dataUpdateListener
     */
    open fun addDataUpdateListener(dataUpdateListener: SessionListener) {
        core.getEventController().addDataUpdateListener(listener = dataUpdateListener)
    }

    /**
     * listen to the events of LIVE Stream Events
     *
     * @param liveStreamEventsListener
     */
    open fun addLiveStreamEventsListener(liveStreamEventsListener: StreamListener) {
        core.getEventController().addLiveStreamListener(listener = liveStreamEventsListener)
    }

    /**
     * listen to the room events
     *
     * @param roomEventListener
     */
    open fun addRoomEventListener(roomEventListener: ConnectionListener) {
        // The same listener goes to the socket controller and the event controller.
        // removeRoomEventListener must mirror both registrations.
        core.getSocketController().addListener(listener = roomEventListener)
        core.getEventController().addRoomEventListener(listener = roomEventListener)
    }

    /**
     * Add listener for participant events
     *
     * @param participantEventsListener
     */
    open fun addParticipantEventsListener(participantEventsListener: ParticipantListener) {
        core.getParticipantEvents().addListener(listener = participantEventsListener)
    }

    /**
     * Add listener for plugin events
     *
     * @param pluginEventsListener
     */
    open fun addPluginEventsListener(pluginEventsListener: PluginListener) {
        core.getPluginEvents().addListener(listener = pluginEventsListener)
    }

    /**
     * add listener for poll events
     *
     * @param pollEventsListener
     */
    open fun addPollEventsListener(pollEventsListener: BreakoutListener) {
        core.getPollEvents().addListener(listener = pollEventsListener)
    }

    /**
     * Add listener for recording events
     *
     * @param recordingEventsListener
     */
    open fun addRecordingEventsListener(recordingEventsListener: PollListener) {
        core.getRecordingEvents().addListener(listener = recordingEventsListener)
    }

    /**
     * Add listener for self events
     *
     * @param selfEventsListener
     */
    open fun addSelfEventsListener(selfEventsListener: MeetingListener) {
        core.getSelfEvents().addListener(listener = selfEventsListener)
    }

    /**
     * Add listener for stage events
     *
     * @param stageEventsListener
     */
    open fun addStageEventsListener(stageEventsListener: StageListener) {
        core.getStageEvents().addListener(listener = stageEventsListener)
    }

    /**
     * Add listener for waitlist events
     *
     * @param waitlistEventsListener
     */
    open fun addWaitlistEventsListener(waitlistEventsListener: ParticipantStateListener) {
        core.getWaitlistEvents().addListener(listener = waitlistEventsListener)
    }

    /**
     * container of functions and list related to chat.
     *
     * @return DyteChat
     */
    open val chat: DyteChat get() {
        return core.getChat()
    }

    /** Container of  properties and functionalities related to live stream */
    open val liveStream: DyteLiveStream get() {
        return core.getLiveStream()
    }

    /** allows to get/change the current session's info */
    open val selfParticipant: SelfParticipant get() {
        return core.getSelfParticipant()
    }

    /** provides utility functions for related to roomMeta */
    open val meta: DyteMeta get() {
        return core.getMeta()
    }

    /** current state of room connection. */
    open val participants: RoomParticipants get() {
        return core.getParticipants()
    }

    /** controls plugin related to room. */
    open val plugins: DytePlugins get() {
        return core.getPlugins()
    }

    /** container of properties related to polls and functionalities. */
    open val polls: DytePoll get() {
        return core.getPoll()
    }

    /** container of properties and functionalities related to recording. */
    open val recording: DyteRecording get() {
        return core.getRecording()
    }

    /** container of properties and functionalities related to stage. */
    open val stage: Stage get() {
        return core.getStage()
    }

    /**
     * Initialize the meeting instance with a [MeetingInfo] object.
     *
     * @param dyteMeetingInfo
     */
    open fun initFromInfo(dyteMeetingInfo: MeetingInfo) {
        // This returns before initialization finishes. Nothing here reports completion or failure
        // to the caller.
        scope.launch {
            core.initFromInfo(dyteMeetingInfo = dyteMeetingInfo)
        }
    }

    /**
     * Initialize the meeting instance with a [MeetingInfoV2] object.
     *
     * @param dyteMeetingInfo
     */
    open fun initFromConfig(dyteMeetingInfo: MeetingInfoV2) {
        // This also returns at once. Queued work runs after anything launched earlier on the same
        // thread has started.
        scope.launch {
            core.initFromConfig(dyteMeetingInfo = dyteMeetingInfo)
        }
    }

    /** join the room with provided details provided during initialization */
    open fun joinRoom() {
        // A joinRoom called after an init call starts after that init has started, because both
        // share the single-thread scope.
        scope.launch {
            core.joinRoom()
        }
    }

    /** Leave the current meeting session. */
    open fun leaveRoom() {
        // Leaving is queued behind earlier launched calls rather than run at once.
        scope.launch {
            core.leaveRoom()
        }
    }

    /**
     * Releases the meeting's resources; an exception thrown while releasing is logged.
     */
    open fun release(
        onReleaseSuccess: () -> Unit,
        onReleaseFailed: (error: DyteError) -> Unit
    ) {
        // The callbacks are passed straight to the controller. This method never calls them
        // itself.
        scope.launch {
            try {
                core.release(
                    onReleaseSuccess = onReleaseSuccess,
                    onReleaseFailed = onReleaseFailed
                )
            } catch (e: Exception) {
                DyteLogger.errorException(msg = "DyteMeeting::release_error", e = e)
            }
        }
    }
}
