/*
 * Turns a raw socket message string into an InboundMeetingEvent. parse decodes the text into a
 * ResponseModel envelope using the JSON configuration shared from BaseHttpClient. findEventType
 * then maps the envelope's type string to a WebSocketEvent, and parsePayload picks the model class
 * for that constant and decodes the payload object into it. Any step that cannot produce a value
 * throws, so a caller gets either a complete event with a non-null payload or an exception.
 */
package socket2

import app.evbenor.presign.BaseHttpClient
import app.signal.events.WebSocketEvent
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.decodeFromJsonElement
import meeting.socket.inbound.ChatMessageModel
import meeting.socket.inbound.ChatMessagesModel
import meeting.socket.inbound.ConnectTransportModel
import dyte.socket.inbound.ConsumerClosedModel
import dyte.socket.inbound.ConsumerModel
import dyte.socket.inbound.MeetingPeerUser
import dyte.socket.inbound.PeerMuteModel
import dyte.socket.inbound.PeerPinnedModel
import dyte.socket.inbound.PluginDisabledEvent
import dyte.socket.inbound.PluginEnabledEvent
import dyte.socket.inbound.PluginEventMessage
import meeting.socket.inbound.PollModel
import meeting.socket.inbound.PollsModel
import meeting.socket.inbound.ProducerClosedModel
import dyte.socket.inbound.ProducerConnectModel
import meeting.socket.inbound.WaitlistPeerClosedModel
import dyte.socket.inbound.WebSocketConsumerResumedModel
import dyte.socket.inbound.WebSocketEmptyModel
import dyte.socket.inbound.WebSocketGetPageModel
import dyte.socket.inbound.WebSocketKickMessage
import dyte.socket.inbound.WebSocketPeerLeftModel
import dyte.socket.inbound.WebSocketActiveSpeakerModel
import dyte.socket.inbound.WebSocketRoomMessage
import dyte.socket.inbound.WebSocketSelectedPeersModel
import dyte.socket.inbound.WebSocketWebinarStagePeer
import socket.events.EventPayload
import socket.events.InboundMeetingEvent
import socket.events.ResponseModel
import socket.outbound.Message
import socket.outbound.PeerInfo
import socket.outbound.TransportDirection
import socket.outbound.WebSocketJoinStageRequestedPeer
import socket.outbound.WebSocketRoomStateModel
import socket.outbound.WebSocketWaitlistedPeer

/**
 * The only field is the shared json instance, so one parser can serve every message, and parse is
 * its single entry point from MessageParser.
 */
class DefaultMessageParser : MessageParser {
    /**
     * Shares BaseHttpClient's JSON configuration, so changing that configuration changes how
     * socket payloads decode.
     */
    private val json = BaseHttpClient.defaultConfig

    /**
     * Compares the wire string with each WebSocketEvent.value in a linear scan in declaration
     * order. A null or unmatched string gives null, which parse turns into an
     * IllegalArgumentException; for example, a null type reports "event type not supported null".
     */
    private fun findEventType(type: String?): WebSocketEvent? {
        if (type == null) return null
        return WebSocketEvent.values().find { it.value == type }
    }

    /**
     * The when below is an expression with no else branch, so it must name every WebSocketEvent
     * constant, and a new constant will not compile until it gets a model here. Every branch
     * yields a non-null value, so a null result can only mean a missing payload.
     */
    private fun parsePayload(
        eventType: WebSocketEvent,
        payload: JsonObject?,
    ): EventPayload? {
        if (payload == null) {
            return null
        }
        return when (eventType) {
            WebSocketEvent.WEB_SOCKET_ROOM_STATE -> json.decodeFromJsonElement<WebSocketRoomStateModel>(payload)
            WebSocketEvent.WEB_SOCKET_ROUTER_CAPABILITY -> json.decodeFromJsonElement<PeerInfo>(payload)
            WebSocketEvent.WEB_SOCKET_CREATE_TRANSPORT -> json.decodeFromJsonElement<TransportDirection>(payload)
            WebSocketEvent.WEB_SOCKET_JOIN_ROOM -> json.decodeFromJsonElement<Message>(payload)
            WebSocketEvent.WEB_SOCKET_PEER_JOINED -> json.decodeFromJsonElement<MeetingPeerUser>(payload)
            WebSocketEvent.WEB_SOCKET_SELECTED_PEERS -> json.decodeFromJsonElement<WebSocketSelectedPeersModel>(payload)
            WebSocketEvent.WEB_SOCKET_NEW_CONSUMER -> json.decodeFromJsonElement<ConsumerModel>(payload)
            WebSocketEvent.WEB_SOCKET_CONNECT_TRANSPORT -> json.decodeFromJsonElement<ConnectTransportModel>(payload)
            WebSocketEvent.WEB_SOCKET_PRODUCER_CONNECT -> json.decodeFromJsonElement<ProducerConnectModel>(payload)
            // Muted and unmuted share one model, so which one happened survives only in the event
            // type that InboundMeetingEvent keeps.
            WebSocketEvent.WEB_SOCKET_PEER_MUTED, WebSocketEvent.WEB_SOCKET_PEER_UNMUTED ->
                json.decodeFromJsonElement<PeerMuteModel>(payload)

            WebSocketEvent.WEB_SOCKET_PRODUCER_CLOSED -> json.decodeFromJsonElement<ProducerClosedModel>(payload)
            WebSocketEvent.WEB_SOCKET_RESUME_CONSUMER ->
                json.decodeFromJsonElement<WebSocketConsumerResumedModel>(
                    payload,
                )

            // Close and pause share ConsumerClosedModel, so listeners must tell them apart by
            // event type.
            WebSocketEvent.WEB_SOCKET_CLOSE_CONSUMER, WebSocketEvent.WEB_SOCKET_PAUSE_CONSUMER ->
                json.decodeFromJsonElement<ConsumerClosedModel>(payload)

            WebSocketEvent.WEB_SOCKET_PEER_LEFT -> json.decodeFromJsonElement<WebSocketPeerLeftModel>(payload)
            WebSocketEvent.WEB_SOCKET_ON_CHAT_MESSAGE -> json.decodeFromJsonElement<ChatMessageModel>(payload)
            WebSocketEvent.WEB_SOCKET_ON_CHAT_MESSAGES -> json.decodeFromJsonElement<ChatMessagesModel>(payload)
            WebSocketEvent.WEB_SOCKET_ON_POLLS -> json.decodeFromJsonElement<PollsModel>(payload)
            WebSocketEvent.WEB_SOCKET_ON_POLL -> json.decodeFromJsonElement<PollModel>(payload)

            WebSocketEvent.WEB_SOCKET_WAITLIST_PEER_ADDED ->
                json.decodeFromJsonElement<WebSocketWaitlistedPeer>(
                    payload,
                )

            WebSocketEvent.WEB_SOCKET_WAITLIST_PEER_CLOSED ->
                json.decodeFromJsonElement<WaitlistPeerClosedModel>(
                    payload,
                )

            WebSocketEvent.WEB_SOCKET_GET_PAGE -> json.decodeFromJsonElement<WebSocketGetPageModel>(payload)
            WebSocketEvent.WEB_SOCKET_ACTIVE_SPEAKER -> json.decodeFromJsonElement<WebSocketActiveSpeakerModel>(payload)
            WebSocketEvent.WEB_SOCKET_PEER_PINNED -> json.decodeFromJsonElement<PeerPinnedModel>(payload)
            WebSocketEvent.WEB_SOCKET_PLUGIN_ENABLED -> json.decodeFromJsonElement<PluginEnabledEvent>(payload)
            WebSocketEvent.WEB_SOCKET_PLUGIN_DISABLED -> json.decodeFromJsonElement<PluginDisabledEvent>(payload)
            // Plugin event and data wrap the JsonObject through the PluginEventMessage constructor
            // instead of decodeFromJsonElement, so this json configuration is not used for them.
            WebSocketEvent.WEB_SOCKET_PLUGIN_EVENT, WebSocketEvent.WEB_SOCKET_PLUGIN_DATA -> PluginEventMessage(payload)

            // All six stage and presenting events listed here decode to the same
            // WebSocketWebinarStagePeer model.
            WebSocketEvent.WEB_SOCKET_PEER_ADDED_TO_STAGE,
            WebSocketEvent.WEB_SOCKET_PEER_REJECTED_TO_JOIN_STAGE,
            WebSocketEvent.WEB_SOCKET_REQUEST_TO_JOIN_STAGE_PEER_WITHDRAWN,
            WebSocketEvent.WEB_SOCKET_PEER_REMOVED_FROM_STAGE,
            WebSocketEvent.WEB_SOCKET_PEER_STARTED_PRESENTING,
            WebSocketEvent.WEB_SOCKET_PEER_STOPPED_PRESENTING,
            -> json.decodeFromJsonElement<WebSocketWebinarStagePeer>(payload)

            WebSocketEvent.WEB_SOCKET_REQUEST_TO_JOIN_STAGE_PEER_ADDED ->
                json.decodeFromJsonElement<WebSocketJoinStageRequestedPeer>(payload)

            // Room and peer messages, like plugin payloads, are built from the raw JsonObject by a
            // constructor rather than decoded.
            WebSocketEvent.WEB_SOCKET_ROOM_MESSAGE, WebSocketEvent.WEB_SOCKET_PEER_MESSAGE -> WebSocketRoomMessage(payload)

            WebSocketEvent.WEB_SOCKET_KICKED -> json.decodeFromJsonElement<WebSocketKickMessage>(payload)

            // These fourteen events decode to an empty model, yet the payload must still be a JSON
            // object: a null payload has already returned null above and makes parse throw.
            WebSocketEvent.WEB_SOCKET_MUTE_ALL_VIDEO,
            WebSocketEvent.WEB_SOCKET_MUTE_ALL_AUDIO,
            WebSocketEvent.WEB_SOCKET_NO_ACTIVE_SPEAKER,
            WebSocketEvent.WEB_SOCKET_RECORDING_STARTED,
            WebSocketEvent.WEB_SOCKET_RECORDING_STOPPED,
            WebSocketEvent.WEB_SOCKET_DISABLE_AUDIO,
            WebSocketEvent.WEB_SOCKET_REQUEST_TO_JOIN_STAGE_REJECTED,
            WebSocketEvent.WEB_SOCKET_REMOVED_FROM_STAGE,
            WebSocketEvent.WEB_SOCKET_REQUEST_TO_JOIN_STAGE_ACCEPTED,
            WebSocketEvent.WEB_SOCKET_STARTED_PRESENTING,
            WebSocketEvent.WEB_SOCKET_STOPPED_PRESENTING,
            WebSocketEvent.WEB_SOCKET_DISABLE_VIDEO,
            WebSocketEvent.WEB_SOCKET_WAITLIST_ACCEPTED,
            WebSocketEvent.WEB_SOCKET_WAITLIST_REJECTED,
            -> json.decodeFromJsonElement<WebSocketEmptyModel>(payload)
        }
    }

    override fun parse(response: String): InboundMeetingEvent {
        // Malformed text, or an envelope that does not match ResponseModel, throws a
        // kotlinx.serialization exception here, before any event lookup.
        val model = json.decodeFromString<ResponseModel>(response)
        val eventType = model.type
        val payloadType = model.payload
        val parsedEventType =
            findEventType(eventType)
                ?: throw IllegalArgumentException("event type not supported $eventType")
        // A model decode failure inside parsePayload propagates as a serialization exception. The
        // IllegalArgumentException below fires only for a null payload and reports "payload object
        // not supported null".
        val payload =
            parsePayload(parsedEventType, payloadType)
                ?: throw IllegalArgumentException("payload object not supported $payloadType")
        return InboundMeetingEvent(parsedEventType, payload)
    }
}
