/*
 * Bridges the Flutter engine to the native meeting client. Attaching to the engine registers the
 * method channel and one event channel per family. Attaching to an activity builds the client, the
 * facade, the two listeners that need the facade, and the three platform-view factories. Method
 * calls are then matched by name, their arguments are read from a map, and the facade's answer is
 * returned. The listener objects forward facade events into their family's sink.
 */
package flutterplugin

import android.os.Handler
import android.os.Looper
import app.args.EventSink
import app.args.MeetingFacade
import app.events.ChatEventSender
import app.events.LiveStreamEventSender
import app.events.MediaStateListener
import app.events.MeetingRoomListener
import app.events.ParticipantEventSender
import app.events.PluginEventSender
import app.events.PollEventSender
import app.events.RecordingEventSender
import app.events.RoomEventSender
import app.events.StageEventsListener
import app.events.WaitListListener
import app.media2.AndroidUtilsProvider
import app.meeting.model.AudioDevice
import app.meeting.model.MeetingInfo
import app.meeting.model.MeetingInfoV2
import app.meeting.model.ScreenShareType
import app.meeting.model.VideoDevice
import app.meeting.model.VideoScaleType
import app.platformview.MeetingViewFactory
import app.platformview.ScreenShareViewFactory
import app.platformview.VideoViewFactory
import app.util2.DyteMobileClient
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.EventChannel
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.double
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.longOrNull

/**
 * The plug-in the Flutter engine attaches: the method channel [METHODS] turns each call into the
 * MeetingFacade call of that name; each listener family sends its events on the event channel
 * `[METHODS]/<family>` (see [FAMILIES]) once the Dart side listens there and has called its
 * add*Listener method. Results and events are posted to the main thread, as Flutter expects.
 */
class MeetingPlugin : FlutterPlugin, ActivityAware, MethodChannel.MethodCallHandler {
    /**
     * Handler on the main looper; ChannelSink and the releaseResources callbacks post through it.
     */
    private val main = Handler(Looper.getMainLooper())
    /**
     * One sink per family name, created with the plugin, so the event senders below can take their
     * sink before the engine attaches.
     */
    private val sinks = FAMILIES.associateWith { ChannelSink() }
    /**
     * Set in onAttachedToEngine; onAttachedToActivity reads its platformViewRegistry, so the
     * engine must attach first.
     */
    private lateinit var binding: FlutterPlugin.FlutterPluginBinding
    /**
     * Kept so that the method handler can be removed in onDetachedFromEngine.
     */
    private lateinit var channel: MethodChannel
    /**
     * facade, room and self exist only after onAttachedToActivity. A method call that reaches
     * facade earlier throws UninitializedPropertyAccessException, which onMethodCall answers as an
     * error named by that class.
     */
    private lateinit var facade: MeetingFacade
    private lateinit var room: MeetingRoomListener
    private lateinit var self: MediaStateListener
    /**
     * These senders need only their sink, so they are built at construction, unlike room and self,
     * which also take the facade.
     */
    private val participants = ParticipantEventSender(sinks.getValue("participantEvents"))
    private val chat = ChatEventSender(sinks.getValue("chatEvents"))
    private val polls = PollEventSender(sinks.getValue("pollEvents"))
    private val recording = RecordingEventSender(sinks.getValue("recordingEvents"))
    private val livestream = LiveStreamEventSender(sinks.getValue("livestreamEvents"))
    private val plugins = PluginEventSender(sinks.getValue("pluginEvents"))
    private val data = RoomEventSender(sinks.getValue("dataUpdates"))
    private val stage = StageEventsListener(sinks.getValue("stageEvents"))
    private val waitlist = WaitListListener(sinks.getValue("waitlistEvents"))

    /** Hands every event to the listening Dart side, on the main thread; dropped while none listens. */
    private inner class ChannelSink : EventSink, EventChannel.StreamHandler {
        // Written by onListen and onCancel and read in the posted task; volatile makes each write
        // visible to that read.
        @Volatile private var events: EventChannel.EventSink? = null

        override fun onListen(arguments: Any?, events: EventChannel.EventSink) { this.events = events }

        override fun onCancel(arguments: Any?) { events = null }

        // Both plain and the sink lookup run inside the posted task, so an event posted just
        // before onCancel runs is dropped.
        override fun success(result: Any?) { main.post { events?.success(plain(result)) } }
    }

    /** The value with its JSON trees (some events carry them) as the maps, lists and values the codec takes. */
    private fun plain(value: Any?): Any? = when (value) {
        is JsonNull -> null
        is JsonPrimitive -> if (value.isString) value.content else value.booleanOrNull ?: value.intOrNull ?: value.longOrNull ?: value.double
        is Map<*, *> -> value.mapValues { plain(it.value) }
        is List<*> -> value.map { plain(it) }
        else -> value
    }

    /**
     * Each event channel is named METHODS/family and given its ChannelSink, for example
     * flutterplugin/meeting/chatEvents.
     */
    override fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        this.binding = binding
        channel = MethodChannel(binding.binaryMessenger, METHODS).also { it.setMethodCallHandler(this) }
        sinks.forEach { (family, sink) -> EventChannel(binding.binaryMessenger, "$METHODS/$family").setStreamHandler(sink) }
    }

    /**
     * New EventChannel objects with the same names clear the handlers, because a channel is
     * addressed by its name on the messenger.
     */
    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        channel.setMethodCallHandler(null)
        sinks.keys.forEach { EventChannel(binding.binaryMessenger, "$METHODS/$it").setStreamHandler(null) }
    }

    /**
     * Builds a client and facade each time this runs, with video scaled to FIT; the three view
     * factories share that client with the facade.
     */
    override fun onAttachedToActivity(binding: ActivityPluginBinding) {
        val client = DyteMobileClient(AndroidUtilsProvider(binding.activity, VideoScaleType.FIT))
        facade = MeetingFacade(client)
        room = MeetingRoomListener(sinks.getValue("roomEvents"), facade)
        self = MediaStateListener(sinks.getValue("selfEvents"), facade)
        val registry = this.binding.platformViewRegistry
        registry.registerViewFactory(PLUGIN_VIEW, MeetingViewFactory(client))
        registry.registerViewFactory(SCREENSHARE_VIEW, ScreenShareViewFactory(client))
        registry.registerViewFactory(VIDEO_VIEW, VideoViewFactory(client))
    }

    /**
     * Config changes and detaching leave the client, facade and views as they are.
     */
    override fun onDetachedFromActivityForConfigChanges() {}

    override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) {}

    override fun onDetachedFromActivity() {}

    /**
     * The cast is unchecked because the codec delivers arguments untyped.
     */
    @Suppress("UNCHECKED_CAST")
    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        // A call with no arguments reads as an empty map.
        val args = (call.arguments ?: emptyMap<String, Any>()) as Map<String, Any>
        // Lazy, so calls that do not use id never read it. A call that reads it while the key is
        // missing or not a String throws inside the try and is answered through result.error.
        val id by lazy { args["id"] as String }
        try {
            // releaseResources returns without reaching result.success; its two callbacks answer
            // later on the main thread, and a failure uses the error's code as a string. An
            // unknown name is answered with notImplemented.
            val value: Any? = when (call.method) {
                "initMeeting" -> facade.initMeeting(MeetingInfo.fromMap(args))
                "initMeetingFromInfo" -> facade.initMeetingFromInfo(MeetingInfoV2.fromMap(args))
                "start" -> facade.start()
                "stop" -> facade.stop()
                "isStarted" -> facade.isStarted()
                "releaseResources" -> return facade.releaseResources(
                    { main.post { result.success(null) } },
                    { e -> main.post { result.error(e.code.toString(), e.message, null) } })
                "addMeetingRoomEventsListener" -> facade.addMeetingRoomEventsListener(room)
                "removeMeetingRoomEventsListener" -> facade.removeMeetingRoomEventsListener(room)
                "addSelfEventsListener" -> facade.addSelfEventsListener(self)
                "removeSelfEventsListener" -> facade.removeSelfEventsListener(self)
                "addParticipantEventsListener" -> facade.addParticipantEventsListener(participants)
                "removeParticipantEventsListener" -> facade.removeParticipantEventsListener(participants)
                "addChatEventsListener" -> facade.addChatEventsListener(chat)
                "removeChatEventsListener" -> facade.removeChatEventsListener(chat)
                "addPollEventsListener" -> facade.addPollEventsListener(polls)
                "removePollEventsListener" -> facade.removePollEventsListener(polls)
                "addRecordingEventsListener" -> facade.addRecordingEventsListener(recording)
                "removeRecordingEventsListener" -> facade.removeRecordingEventsListener(recording)
                "addLivestreamEventsListener" -> facade.addLivestreamEventsListener(livestream)
                "removeLivestreamEventsListener" -> facade.removeLivestreamEventsListener(livestream)
                "addPluginEventsListener" -> facade.addPluginEventsListener(plugins)
                "removePluginEventsListener" -> facade.removePluginEventsListener(plugins)
                "addDataUpdateListener" -> facade.addDataUpdateListener(data)
                "removeDataUpdateListener" -> facade.removeDataUpdateListener(data)
                "addStageEventsListener" -> facade.addStageEventsListener(stage)
                "removeStageEventsListener" -> facade.removeStageEventsListener(stage)
                "addWaitlistEventsListener" -> facade.addWaitlistEventsListener(waitlist)
                "removeWaitlistEventsListener" -> facade.removeWaitlistEventsListener(waitlist)
                "startVideoCapture" -> facade.startVideoCapture()
                "stopVideo" -> facade.stopVideo()
                "pauseVideo" -> facade.pauseVideo()
                "releaseVideo" -> facade.releaseVideo()
                "closeCamera" -> facade.closeCamera()
                "releaseVideoDevices" -> facade.releaseVideoDevices()
                "refreshVideoDevices" -> facade.refreshVideoDevices()
                "getAudioDevices" -> facade.getAudioDevices().map { it.toMap() }
                "getVideoDevices" -> facade.getVideoDevices().map { it.toMap() }
                "getSelectedAudioDevice" -> facade.getSelectedAudioDevice()?.toMap()
                "getSelectedVideoDevice" -> facade.getSelectedVideoDevice()?.toMap()
                "setAudioDevice" -> facade.setAudioDevice(AudioDevice.fromMap(args))
                "setVideoDevice" -> facade.setVideoDevice(VideoDevice.fromMap(args))
                "setDisplayName" -> facade.setDisplayName(args["name"] as String)
                "startAudio" -> facade.startAudio()
                "releaseAudioDevice" -> facade.releaseAudioDevice()
                "getAudioDeviceId" -> facade.getAudioDeviceId()
                "getAudioState" -> facade.getAudioState()
                "getAudioDeviceName" -> facade.getAudioDeviceName()
                "stopLivestream" -> facade.stopLivestream()
                "endSession" -> facade.endSession()
                "getParticipantsManager" -> facade.getParticipantsManager().toMap()
                "broadcastMessage" -> facade.broadcastMessage(args["type"] as String, args["payload"] as Map<String, *>)
                "setParticipantLimit" -> facade.setParticipantLimit(args["page"] as Int)
                "muteAllParticipants" -> facade.muteAllParticipants()
                "unmuteAllParticipants" -> facade.unmuteAllParticipants()
                "clearParticipants" -> facade.clearParticipants()
                "disconnectParticipants" -> facade.disconnectParticipants()
                "muteParticipantAudio" -> facade.muteParticipantAudio(id)
                "muteParticipant" -> facade.muteParticipant(id)
                "unmuteParticipant" -> facade.unmuteParticipant(id)
                "removeParticipant" -> facade.removeParticipant(id)
                "muteParticipantVideo" -> facade.muteParticipantVideo(id)
                "resetParticipantVideo" -> facade.resetParticipantVideo(id)
                "sendChatMessage" -> facade.sendChatMessage(args["text"] as String)
                "saveFile" -> facade.saveFile(args["path"] as String, args["text"] as String)
                "deleteFile" -> facade.deleteFile(args["path"] as String, args["text"] as String)
                "createPoll" -> facade.createPoll(args)
                "votePoll" -> facade.votePoll(args)
                "getPluginMaps" -> facade.getPluginMaps()
                "getWaitingPluginMaps" -> facade.getWaitingPluginMaps()
                "enablePlugin" -> facade.enablePlugin(id)
                "disablePlugin" -> facade.disablePlugin(id)
                "resumeScreenShare" -> facade.resumeScreenShare()
                "stopScreenShare" -> facade.stopScreenShare()
                "getScreenShareInfo" -> facade.getScreenShareInfo().toStateMap()
                "startStage" -> facade.startStage()
                "leaveStage" -> facade.leaveStage()
                "clearStage" -> facade.clearStage()
                "approveWaitlist" -> facade.approveWaitlist()
                "clearWaitlist" -> facade.clearWaitlist()
                "clearChatMessages" -> facade.clearChatMessages()
                "removeFromStage" -> facade.removeFromStage(id)
                "promotePeer" -> facade.promotePeer(id)
                "removePeer" -> facade.removePeer(id)
                "getChatState" -> facade.getChatState()
                "getLocalParticipantMap" -> facade.getLocalParticipantMap()
                "setActiveTab" -> facade.setActiveTab(id, ScreenShareType.valueOf(args["type"] as String))
                else -> return result.notImplemented()
            }
            // A facade call that returns Unit is answered with null; any other value, such as a
            // list of device maps, is sent as is.
            result.success(value.takeUnless { it == Unit })
        } catch (e: Exception) {
            // The error code is the exception's simple class name, for example ClassCastException
            // for an argument of the wrong type, with its message as detail.
            result.error(e.javaClass.simpleName, e.message, null)
        }
    }

    /**
     * Channel and view-type names; the Dart side must use the same strings to reach them.
     */
    companion object {
        const val METHODS = "flutterplugin/meeting"
        const val PLUGIN_VIEW = "flutterplugin/plugin-view"
        const val SCREENSHARE_VIEW = "flutterplugin/screenshare-view"
        const val VIDEO_VIEW = "flutterplugin/video-view"

        /** The event channels, one per listener family, each named `[METHODS]/<family>`. */
        val FAMILIES = listOf(
            "roomEvents", "selfEvents", "participantEvents", "chatEvents", "pollEvents", "recordingEvents",
            "livestreamEvents", "pluginEvents", "dataUpdates", "stageEvents", "waitlistEvents",
        )
    }
}
