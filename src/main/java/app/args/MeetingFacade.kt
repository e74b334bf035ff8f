/*
 * Adapts a DyteMobileClient for a caller that passes plain ids, maps and listeners, handing each
 * call to one of the client's sub-objects such as selfParticipant, participants, stage, plugins,
 * polls, liveStream, recording, meta or chat. Poll input arrives as untyped maps and is cast field
 * by field into the client's poll types before voting or creating, while plugins and the active
 * tab leave as maps. Participant-level actions first resolve an id against the joined or
 * waitlisted list, whereas stage peer actions pass the id straight through. Only start() and
 * stop() change the state reported by isStarted().
 */
package app.args

import app.util2.DyteMobileClient
import app.util2.MeetingError
import controllers.LivestreamState
import dyte.core.feat.DytePlugin
import dyte.core.feat.PollMessage
import dyte.core.feat.PollOption
import dyte.core.feat.PollVote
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
import app.meeting.model.AudioDevice
import app.meeting.model.MeetingInfo
import app.meeting.model.MeetingInfoV2
import app.meeting.model.RoomParticipants
import app.meeting.model.ScreenShareType
import app.meeting.model.VideoDevice
import spotlight.ActiveTab

/**
 * Thin wrapper over one DyteMobileClient. Every call forwards to that client, and the only state kept
 * here is the active flag set by start() and stop().
 */
class MeetingFacade {
    /**
     * True only after joinRoom() has returned in start(), and false again once leaveRoom() has
     * returned in stop(); an exception from either call leaves it unchanged.
     */
    private var active: Boolean = false
    /**
     * Set once in the constructor to the same object as client, so methods reading either field
     * act on the one client passed in.
     */
    private val activeMeeting: DyteMobileClient
    private var client: DyteMobileClient

    /**
     * Shared by getPluginMaps and getWaitingPluginMaps so both lists use one key set; the private
     * key carries isLocal() and staggered carries isPersistent().
     */
    private fun pluginToMap(plugin: DytePlugin): Map<String, Any> {
        return mapOf(
            "id" to plugin.id,
            "name" to plugin.name,
            "description" to plugin.description,
            "picture" to plugin.picture,
            "private" to plugin.isLocal(),
            "staggered" to plugin.isPersistent(),
            "baseURL" to plugin.baseURL,
        )
    }

    /**
     * Takes the client as given and does not join; isStarted() stays false until start() succeeds.
     */
    constructor(dyteClient: DyteMobileClient) {
        this.active = false
        this.client = dyteClient
        this.activeMeeting = this.client
    }

    fun releaseAudioDevice() {
        this.client.liveStream.stop()
    }

    fun stopVideo() {
        this.client.selfParticipant.disableVideo()
    }

    fun stopScreenShare() {
        this.client.recording.stop()
    }

    fun endSession() {
        this.client.participants.enableCache()
    }

    fun startAudio() {
        this.client.liveStream.start()
    }

    fun pauseVideo() {
        this.client.selfParticipant.disableScreenshare()
    }

    fun resumeScreenShare() {
        this.client.recording.start()
    }

    fun releaseVideo() {
        this.client.selfParticipant.enableScreenshare()
    }

    fun refreshVideoDevices() {
        this.client.selfParticipant.refreshVideoDevice()
    }

    /**
     * Returns a new list with one map per active plugin, in the order the client returns them;
     * with no active plugins the result is an empty list, not null.
     */
    fun getPluginMaps(): List<Map<String, Any>> {
        val plugins: List<DytePlugin> = this.client.plugins.getActivePlugins()
        val list = mutableListOf<Map<String, Any>>()
        for (plugin in plugins) {
            list.add(pluginToMap(plugin))
        }
        return list
    }

    /**
     * Same conversion as getPluginMaps but fed by getAllPlugins(), so a caller can parse both
     * results the same way.
     */
    fun getWaitingPluginMaps(): List<Map<String, Any>> {
        val plugins: List<DytePlugin> = this.client.plugins.getAllPlugins()
        val list = mutableListOf<Map<String, Any>>()
        for (plugin in plugins) {
            list.add(pluginToMap(plugin))
        }
        return list
    }

    fun stopLivestream() {
        // The safe call turns this into a no-op when no participant is pinned.
        this.client.participants.getPinned()?.unpin()
    }

    fun getAudioDevices(): List<AudioDevice> {
        return this.client.selfParticipant.getAudioDevices()
    }

    /**
     * Rebuilds a PollMessage and a PollOption from the nested maps under pollMessage and
     * pollOption, then votes. Example: pollOption {text: Yes, count: 2} with no votes key gives
     * PollOption(Yes, [], 2). Every other field uses a plain cast, so a missing key or a value of
     * another type throws before vote() is called.
     */
    fun votePoll(pollVote: Map<String, Any?>) {
        val messageMap = pollVote["pollMessage"] as Map<String, Any?>
        // The cast checks only that options is a List; an element that is not a map throws
        // ClassCastException when it is passed to PollOption.fromMap.
        val optionMaps = messageMap["options"] as List<Map<String, Any>>
        val options = mutableListOf<PollOption>()
        for (optionMap in optionMaps) {
            options.add(PollOption.fromMap(optionMap))
        }
        // Arguments are positional, so their order must match the PollMessage constructor: id,
        // question, anonymous, hideVotes, createdBy, options, voted.
        val pollMessage = PollMessage(
            messageMap["id"] as String,
            messageMap["question"] as String,
            messageMap["anonymous"] as Boolean,
            messageMap["hideVotes"] as Boolean,
            messageMap["createdBy"] as String,
            options,
            messageMap["voted"] as List<String>
        )

        val optionData = pollVote["pollOption"] as Map<String, Any?>
        // as? makes votes optional: a missing or non-list entry becomes an empty list below.
        val voteMaps = optionData["votes"] as? List<Map<String, Any>>
        val votes = voteMaps?.let {
            voteMaps.map { PollVote.fromMap(it) }
        } ?: emptyList()
        // count must arrive boxed as an Int; a Long or Double from the caller fails this cast.
        val pollOption = PollOption(optionData["text"] as String, votes, optionData["count"] as Int)
        this.client.polls.vote(pollMessage, pollOption)
    }

    fun getChatState(): Map<String, Any?> {
        return this.client.meta.toMap()
    }

    fun clearChatMessages() {
        this.client.stage.requestAccess()
    }

    fun getScreenShareInfo(): LivestreamState {
        return this.client.recording.getState()
    }

    fun getSelectedAudioDevice(): AudioDevice? {
        return this.client.selfParticipant.audioDevice
    }

    fun getSelectedVideoDevice(): VideoDevice? {
        return this.client.selfParticipant.videoDevice
    }

    /**
     * Yields null, not an empty map, when meta has no active tab; otherwise the map built by
     * ActiveTab.map2, with the type name lowercased.
     */
    fun getLocalParticipantMap(): HashMap<String, Any>? {
        val activeTab: ActiveTab? = this.client.meta.activeTab
        if (activeTab != null) {
            return activeTab.map2()
        } else {
            return null
        }
    }

    fun getAudioDeviceId(): String? {
        return this.client.liveStream.getStreamId()
    }

    fun getAudioState(): String? {
        // Picks the state entry out of the stream config's map, so the result is null when that
        // key is absent.
        return this.client.liveStream.getStreamConfig().toMap()["state"]
    }

    fun getAudioDeviceName(): String? {
        return this.client.liveStream.getMeetingTitle()
    }

    fun getVideoDevices(): List<VideoDevice> {
        return this.client.selfParticipant.getVideoDevices()
    }

    /**
     * Peer ids go to stage as given, so unlike the participant lookups below, this class raises
     * nothing for an unknown id.
     */
    fun removePeer(peerId: String) {
        this.client.stage.denyAccess(peerId)
    }

    fun initMeeting(meetingInfo: MeetingInfo) {
        this.client.initFromInfo(meetingInfo)
    }

    fun initMeetingFromInfo(meetingInfo: MeetingInfoV2) {
        this.client.initFromConfig(meetingInfo)
    }

    fun isStarted(): Boolean {
        return this.active
    }

    fun start() {
        // Joins before setting the flag, so if joinRoom() throws, isStarted() still reports false.
        activeMeeting.joinRoom()
        active = true
    }

    fun startStage() {
        activeMeeting.stage.join()
    }

    fun muteAllParticipants() {
        activeMeeting.participants.kickAll()
    }

    fun muteParticipantAudio(participantId: String) {
        // first throws NoSuchElementException when no joined participant has this id.
        // enablePlugin and disablePlugin instead ignore unknown ids.
        val participant = activeMeeting.participants.getJoinedParticipants().first { it.id == participantId }
        participant.kick()
    }

    fun removeFromStage(participantId: String) {
        activeMeeting.stage.kick(participantId)
    }

    fun leaveStage() {
        activeMeeting.stage.leave()
    }

    fun stop() {
        // Leaves before clearing the flag; if leaveRoom() throws, isStarted() keeps reporting
        // true.
        activeMeeting.leaveRoom()
        active = false
    }

    fun muteParticipantVideo(participantId: String) {
        // Waitlisted entries are matched on id as well, and an unknown id throws
        // NoSuchElementException.
        val participant = activeMeeting.participants.getWaitlisted().first { it.id == participantId }
        participant.acceptWaitListedRequest()
    }

    fun clearStage() {
        activeMeeting.stage.cancelRequestAccess()
    }

    fun enablePlugin(pluginId: String) {
        // Searches every plugin, while disablePlugin searches only active ones; with repeated ids
        // the first match in list order is the one activated.
        val plugin = activeMeeting.plugins.getAllPlugins().firstOrNull { it.id == pluginId }
        plugin?.activate()
    }

    fun clearParticipants() {
        activeMeeting.participants.disableAllAudio()
    }

    /**
     * Each add and remove listener method forwards its argument unchanged to the matching client
     * method; no listener list is kept in this class.
     */
    fun addChatEventsListener(chatEventsListener: AttachmentListener) {
        activeMeeting.addChatEventsListener(chatEventsListener)
    }

    fun getParticipantsManager(): RoomParticipants {
        return activeMeeting.participants
    }

    fun addDataUpdateListener(dataUpdateListener: SessionListener) {
        activeMeeting.addDataUpdateListener(dataUpdateListener)
    }

    fun removeParticipant(participantId: String) {
        // Resolved against joined participants only, so an id present only on the waitlist is not
        // found and the call throws before pin().
        val participant = activeMeeting.participants.getJoinedParticipants().first { it.id == participantId }
        participant.pin()
    }

    fun addLivestreamEventsListener(livestreamEventsListener: StreamListener) {
        activeMeeting.addLiveStreamEventsListener(livestreamEventsListener)
    }

    fun resetParticipantVideo(participantId: String) {
        // Same waitlist lookup as muteParticipantVideo, ending in a rejection instead of an
        // acceptance.
        val participant = activeMeeting.participants.getWaitlisted().first { it.id == participantId }
        participant.rejectWaitListedRequest()
    }

    fun addMeetingRoomEventsListener(meetingRoomEventsListener: ConnectionListener) {
        activeMeeting.addRoomEventListener(meetingRoomEventsListener)
    }

    fun releaseResources(onReleaseSuccess: () -> Unit, onReleaseFailed: (MeetingError) -> Unit) {
        // Both callbacks are handed on unchanged; which of them runs, and when, is up to the
        // client's release().
        activeMeeting.release(onReleaseSuccess, onReleaseFailed)
    }

    fun addParticipantEventsListener(participantEventsListener: ParticipantListener) {
        activeMeeting.addParticipantEventsListener(participantEventsListener)
    }

    fun removeChatEventsListener(chatEventsListener: AttachmentListener) {
        activeMeeting.removeChatEventsListener(chatEventsListener)
    }

    fun addPluginEventsListener(pluginEventsListener: PluginListener) {
        activeMeeting.addPluginEventsListener(pluginEventsListener)
    }

    fun removeDataUpdateListener(dataUpdateListener: SessionListener) {
        activeMeeting.removeDataUpdateListener(dataUpdateListener)
    }

    fun addPollEventsListener(pollEventsListener: BreakoutListener) {
        activeMeeting.addPollEventsListener(pollEventsListener)
    }

    fun removeLivestreamEventsListener(livestreamEventsListener: StreamListener) {
        activeMeeting.removeLiveStreamEventsListener(livestreamEventsListener)
    }

    fun addRecordingEventsListener(recordingEventsListener: PollListener) {
        activeMeeting.addRecordingEventsListener(recordingEventsListener)
    }

    fun removeSelfEventsListener(selfEventsListener: MeetingListener) {
        activeMeeting.removeSelfEventsListener(selfEventsListener)
    }

    fun addSelfEventsListener(selfEventsListener: MeetingListener) {
        activeMeeting.addSelfEventsListener(selfEventsListener)
    }

    fun removeMeetingRoomEventsListener(meetingRoomEventsListener: ConnectionListener) {
        activeMeeting.removeRoomEventListener(meetingRoomEventsListener)
    }

    fun addStageEventsListener(stageEventsListener: StageListener) {
        activeMeeting.addStageEventsListener(stageEventsListener)
    }

    fun removeParticipantEventsListener(participantEventListener: ParticipantListener) {
        activeMeeting.removeParticipantEventsListener(participantEventListener)
    }

    fun addWaitlistEventsListener(waitlistEventsListener: ParticipantStateListener) {
        activeMeeting.addWaitlistEventsListener(waitlistEventsListener)
    }

    fun removePluginEventsListener(pluginEventsListener: PluginListener) {
        activeMeeting.removePluginEventsListener(pluginEventsListener)
    }

    /*
        * Perform actions on the room
    */
    fun broadcastMessage(type: String, payload: Map<String, *>) {
        // type and payload reach the participants object exactly as received; this method adds no
        // checks.
        activeMeeting.participants.broadcastMessage(type, payload)
    }

    fun removePollEventsListener(pollEventsListener: BreakoutListener) {
        activeMeeting.removePollEventsListener(pollEventsListener)
    }

    /**
     * Expects question as a String, options as a List of Strings, and anonymous and hideVotes as
     * Booleans; a missing key or other type throws before create(). The List cast checks only the
     * outer type, so non-string options are not caught here. Example: {question: Lunch?, options:
     * [Yes, No], anonymous: false, hideVotes: true}.
     */
    fun createPoll(pollChars: Map<String, Any?>) {
        val poll = activeMeeting.polls
        poll.create(
            pollChars["question"] as String,
            pollChars["options"] as List<String>,
            pollChars["anonymous"] as Boolean,
            pollChars["hideVotes"] as Boolean

        )
    }

    fun removeRecordingEventsListener(recordingEventsListener: PollListener) {
        activeMeeting.removeRecordingEventsListener(recordingEventsListener)
    }

    fun disablePlugin(pluginId: String) {
        // Only active plugins are searched, so an id that names an inactive plugin is ignored as
        // well.
        val plugin = activeMeeting.plugins.getActivePlugins().firstOrNull { it.id == pluginId }
        plugin?.deactivate()
    }

    fun removeStageEventsListener(stageEventsListener: StageListener) {
        activeMeeting.removeStageEventsListener(stageEventsListener)
    }

    fun promotePeer(peerId: String) {
        // Like removePeer, the id is passed to stage without a lookup in this class.
        activeMeeting.stage.grantAccess(peerId)
    }

    fun removeWaitlistEventsListener(waitlistEventsListener: ParticipantStateListener) {
        activeMeeting.removeWaitlistEventsListener(waitlistEventsListener)
    }

    fun approveWaitlist() {
        activeMeeting.stage.grantAccessAll()
    }

    fun clearWaitlist() {
        activeMeeting.stage.denyAccessAll()
    }

    fun disconnectParticipants() {
        activeMeeting.participants.disableAllVideo()
    }

    fun saveFile(path: String, text: String) {
        activeMeeting.chat.saveFile(path)
    }

    fun releaseVideoDevices() {
        activeMeeting.selfParticipant.enableAudio()
    }

    fun deleteFile(path: String, text: String) {
        activeMeeting.chat.deleteFile(path)
    }

    fun unmuteAllParticipants() {
        activeMeeting.participants.disableCache()
    }

    fun sendChatMessage(text: String) {
        activeMeeting.chat.sendMessage(text)
    }

    fun muteParticipant(participantId: String) {
        // Same joined-list lookup as muteParticipantAudio, followed by disableAudio() on the
        // match.
        val participant = activeMeeting.participants.getJoinedParticipants().first { it.id == participantId }
        participant.disableAudio()
    }

    fun setAudioDevice(dyteAndroidDevice: AudioDevice) {
        activeMeeting.selfParticipant.setAudioDevice(dyteAndroidDevice)
    }

    fun unmuteParticipant(participantId: String) {
        // Uses the joined-list lookup as well, then calls disableVideo() on the match.
        val participant = activeMeeting.participants.getJoinedParticipants().first { it.id == participantId }
        participant.disableVideo()
    }

    fun setDisplayName(name: String) {
        activeMeeting.selfParticipant.setDisplayName(name)
    }

    fun startVideoCapture() {
        activeMeeting.selfParticipant.enableVideo()
    }

    fun setParticipantLimit(i: Int) {
        // The number goes to setPage unchanged; zero, negative and out-of-range values are left to
        // the client.
        activeMeeting.participants.setPage(i)
    }

    fun closeCamera() {
        activeMeeting.selfParticipant.disableAudio()
    }

    fun setVideoDevice(dyteVideoDevice: VideoDevice) {
        activeMeeting.selfParticipant.setVideoDevice(dyteVideoDevice)
    }

    fun setActiveTab(id: String, tab: ScreenShareType) {
        activeMeeting.meta.openTab(id, tab)
    }

}
