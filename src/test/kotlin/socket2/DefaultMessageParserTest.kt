/*
 * Checks that DefaultMessageParser turns a JSON envelope of the form {"type":…, "payload":…} into
 * an event type plus a typed payload model for every WebSocketEvent. The envelopes table pairs
 * each event with a sample payload and the model class expected back, and envelope() wraps a type
 * string and payload into that JSON. The first test confirms the table covers the whole enum, then
 * parses every row. The second test expects IllegalArgumentException for three inputs: an
 * unrecognised type string, an envelope without a payload, and a peer-left payload missing its
 * fields.
 */
package socket2

import app.signal.events.WebSocketEvent
import app.signal.events.WebSocketEvent.*
import dyte.socket.inbound.ConsumerClosedModel
import dyte.socket.inbound.ConsumerModel
import dyte.socket.inbound.MeetingPeerUser
import dyte.socket.inbound.PeerMuteModel
import dyte.socket.inbound.PeerPinnedModel
import dyte.socket.inbound.PluginDisabledEvent
import dyte.socket.inbound.PluginEnabledEvent
import dyte.socket.inbound.PluginEventMessage
import dyte.socket.inbound.ProducerConnectModel
import dyte.socket.inbound.WebSocketActiveSpeakerModel
import dyte.socket.inbound.WebSocketConsumerResumedModel
import dyte.socket.inbound.WebSocketEmptyModel
import dyte.socket.inbound.WebSocketGetPageModel
import dyte.socket.inbound.WebSocketKickMessage
import dyte.socket.inbound.WebSocketPeerLeftModel
import dyte.socket.inbound.WebSocketRoomMessage
import dyte.socket.inbound.WebSocketSelectedPeersModel
import dyte.socket.inbound.WebSocketWebinarStagePeer
import kotlin.reflect.KClass
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import meeting.socket.inbound.ChatMessageModel
import meeting.socket.inbound.ChatMessagesModel
import meeting.socket.inbound.ConnectTransportModel
import meeting.socket.inbound.PollModel
import meeting.socket.inbound.PollsModel
import meeting.socket.inbound.ProducerClosedModel
import meeting.socket.inbound.WaitlistPeerClosedModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import socket.outbound.Message
import socket.outbound.PeerInfo
import socket.outbound.TransportDirection
import socket.outbound.WebSocketJoinStageRequestedPeer
import socket.outbound.WebSocketRoomStateModel
import socket.outbound.WebSocketWaitlistedPeer

class DefaultMessageParserTest {
    /**
     * One parser instance serves every parse call in a test.
     */
    private val parser = DefaultMessageParser()

    /**
     * This is the shared payload for the kinds whose model needs only a peer id.
     */
    private val peer = """{"id":"peer-2"}"""
    /**
     * The empty object is used for the kinds that map to WebSocketEmptyModel. The rejection test
     * also uses it as a peer-left payload that lacks its id.
     */
    private val empty = "{}"

    /** For each event kind: a payload as the room node sends it, and the class its listeners cast to. */
    private val envelopes: Map<WebSocketEvent, Pair<String, KClass<*>>> = mapOf(
        WEB_SOCKET_ROOM_STATE to ("""{"roomState":{}}""" to WebSocketRoomStateModel::class),
        WEB_SOCKET_ROUTER_CAPABILITY to ("""{"rtpCapabilities":{"codecs":[]}}""" to PeerInfo::class),
        WEB_SOCKET_CREATE_TRANSPORT to ("""{"id":"t-1","iceParameters":{}}""" to TransportDirection::class),
        WEB_SOCKET_JOIN_ROOM to ("""{"peers":[{"id":"peer-2","name":"B"}]}""" to Message::class),
        WEB_SOCKET_PEER_JOINED to ("""{"id":"peer-2","name":"B","audioMuted":false}""" to MeetingPeerUser::class),
        WEB_SOCKET_PEER_LEFT to (peer to WebSocketPeerLeftModel::class),
        WEB_SOCKET_ACTIVE_SPEAKER to ("""{"peerId":"peer-2","volume":40}""" to WebSocketActiveSpeakerModel::class),
        WEB_SOCKET_NO_ACTIVE_SPEAKER to (empty to WebSocketEmptyModel::class),
        WEB_SOCKET_PEER_PINNED to ("""{"peerId":"peer-2"}""" to PeerPinnedModel::class),
        WEB_SOCKET_RECORDING_STARTED to (empty to WebSocketEmptyModel::class),
        WEB_SOCKET_RECORDING_STOPPED to (empty to WebSocketEmptyModel::class),
        WEB_SOCKET_WAITLIST_PEER_ADDED to ("""{"id":"peer-3","name":"C"}""" to WebSocketWaitlistedPeer::class),
        WEB_SOCKET_WAITLIST_PEER_CLOSED to (peer to WaitlistPeerClosedModel::class),
        WEB_SOCKET_WAITLIST_ACCEPTED to (empty to WebSocketEmptyModel::class),
        WEB_SOCKET_WAITLIST_REJECTED to (empty to WebSocketEmptyModel::class),
        WEB_SOCKET_SELECTED_PEERS to ("""{"peerIds":["peer-2"]}""" to WebSocketSelectedPeersModel::class),
        WEB_SOCKET_NEW_CONSUMER to ("""{"consumerId":"c-1","peerId":"peer-2","producerId":"p-1","kind":"video"}""" to ConsumerModel::class),
        WEB_SOCKET_RESUME_CONSUMER to ("""{"id":"c-1"}""" to WebSocketConsumerResumedModel::class),
        WEB_SOCKET_CLOSE_CONSUMER to ("""{"id":"c-1"}""" to ConsumerClosedModel::class),
        WEB_SOCKET_PAUSE_CONSUMER to ("""{"id":"c-1"}""" to ConsumerClosedModel::class),
        WEB_SOCKET_CONNECT_TRANSPORT to (empty to ConnectTransportModel::class),
        WEB_SOCKET_PRODUCER_CONNECT to ("""{"producerId":"p-1"}""" to ProducerConnectModel::class),
        WEB_SOCKET_PRODUCER_CLOSED to ("""{"producerId":"p-1"}""" to ProducerClosedModel::class),
        WEB_SOCKET_PEER_MUTED to (peer to PeerMuteModel::class),
        WEB_SOCKET_PEER_UNMUTED to (peer to PeerMuteModel::class),
        WEB_SOCKET_MUTE_ALL_VIDEO to (empty to WebSocketEmptyModel::class),
        WEB_SOCKET_MUTE_ALL_AUDIO to (empty to WebSocketEmptyModel::class),
        WEB_SOCKET_DISABLE_VIDEO to (empty to WebSocketEmptyModel::class),
        WEB_SOCKET_DISABLE_AUDIO to (empty to WebSocketEmptyModel::class),
        WEB_SOCKET_ON_CHAT_MESSAGES to ("""{"messages":[{"id":"m-1","text":"hi"}]}""" to ChatMessagesModel::class),
        WEB_SOCKET_ON_CHAT_MESSAGE to ("""{"id":"m-1","userId":"u-2","text":"hi","time":5}""" to ChatMessageModel::class),
        WEB_SOCKET_ON_POLL to ("""{"poll":{"messageId":"q-1","question":"?"}}""" to PollModel::class),
        WEB_SOCKET_ON_POLLS to ("""{"polls":{"q-1":{"question":"?"}}}""" to PollsModel::class),
        WEB_SOCKET_GET_PAGE to ("""{"peerIds":["peer-2"]}""" to WebSocketGetPageModel::class),
        WEB_SOCKET_KICKED to ("""{"kickType":"host"}""" to WebSocketKickMessage::class),
        WEB_SOCKET_STARTED_PRESENTING to (empty to WebSocketEmptyModel::class),
        WEB_SOCKET_STOPPED_PRESENTING to (empty to WebSocketEmptyModel::class),
        WEB_SOCKET_PEER_STARTED_PRESENTING to (peer to WebSocketWebinarStagePeer::class),
        WEB_SOCKET_PEER_STOPPED_PRESENTING to (peer to WebSocketWebinarStagePeer::class),
        WEB_SOCKET_PEER_ADDED_TO_STAGE to (peer to WebSocketWebinarStagePeer::class),
        WEB_SOCKET_PEER_REJECTED_TO_JOIN_STAGE to (peer to WebSocketWebinarStagePeer::class),
        WEB_SOCKET_PEER_REMOVED_FROM_STAGE to (peer to WebSocketWebinarStagePeer::class),
        WEB_SOCKET_REQUEST_TO_JOIN_STAGE_PEER_WITHDRAWN to (peer to WebSocketWebinarStagePeer::class),
        WEB_SOCKET_REQUEST_TO_JOIN_STAGE_PEER_ADDED to ("""{"id":"peer-2","userId":"u-2"}""" to WebSocketJoinStageRequestedPeer::class),
        WEB_SOCKET_REQUEST_TO_JOIN_STAGE_ACCEPTED to (empty to WebSocketEmptyModel::class),
        WEB_SOCKET_REQUEST_TO_JOIN_STAGE_REJECTED to (empty to WebSocketEmptyModel::class),
        WEB_SOCKET_REMOVED_FROM_STAGE to (empty to WebSocketEmptyModel::class),
        WEB_SOCKET_PLUGIN_ENABLED to ("""{"pluginId":"pl-1","enabledBy":"peer-2"}""" to PluginEnabledEvent::class),
        WEB_SOCKET_PLUGIN_DISABLED to ("""{"pluginId":"pl-1"}""" to PluginDisabledEvent::class),
        WEB_SOCKET_PLUGIN_EVENT to ("""{"id":"pl-1","data":{"x":1}}""" to PluginEventMessage::class),
        WEB_SOCKET_PLUGIN_DATA to ("""{"id":"pl-1","data":{"x":1}}""" to PluginEventMessage::class),
        WEB_SOCKET_ROOM_MESSAGE to ("""{"roomMessageType":"spotlight","userId":"u-2"}""" to WebSocketRoomMessage::class),
        WEB_SOCKET_PEER_MESSAGE to ("""{"roomMessageType":"hello"}""" to WebSocketRoomMessage::class),
    )

    /**
     * The type is quoted but the payload is spliced in raw, so the payload must already be valid
     * JSON. For example, envelope("x", "{}") gives {"type":"x","payload":{}}.
     */
    private fun envelope(type: String, payload: String) = """{"type":"$type","payload":$payload}"""

    @Test
    fun eachEventKindDecodesToTheModelItsListenersCastTo() {
        // The table's keys must equal every enum value. A new event kind without a row fails here,
        // and so does a repeated key, because mapOf keeps only the last entry and the key set
        // shrinks.
        assertEquals(WebSocketEvent.values().toSet(), envelopes.keys)
        for ((event, expected) in envelopes) {
            val (payload, model) = expected
            // event.value is the type string the parser matches on, not the enum name.
            val parsed = parser.parse(envelope(event.value, payload))
            assertEquals(event, parsed.eventType)
            // The enum name is passed as the assertion message, so a failure names the kind whose
            // model class differs.
            assertEquals(event.name, model, parsed.payload::class)
        }
        // The wrapped kinds keep the whole payload, which their listeners read keys from.
        val message = parser.parse(envelope(WEB_SOCKET_ROOM_MESSAGE.value, """{"roomMessageType":"spotlight"}""")).payload
        // The room-message model holds the payload as a JSON element, and its listeners read keys
        // such as roomMessageType from it.
        assertEquals("spotlight", (message as WebSocketRoomMessage).payload.jsonObject["roomMessageType"]!!.jsonPrimitive.content)
        // A peer-joined payload that has only an id and a name still decodes to MeetingPeerUser.
        val joined = parser.parse(envelope(WEB_SOCKET_PEER_JOINED.value, """{"id":"peer-2","name":"B"}""")).payload as MeetingPeerUser
        // id and peerId both take the payload's "id", so both read "peer-2", and name reads "B".
        assertEquals(listOf("peer-2", "peer-2", "B"), listOf(joined.id, joined.peerId, joined.name))
    }

    @Test
    fun anUnknownTypeOrAMissingPayloadIsRejected() {
        // The parser rejects this type string because it does not match any event's value, even
        // though the payload is valid.
        assertThrows(IllegalArgumentException::class.java) { parser.parse(envelope("websocket/peer-left", peer)) }
        // The type is valid here, but the payload key is absent.
        assertThrows(IllegalArgumentException::class.java) { parser.parse("""{"type":"${WEB_SOCKET_PEER_LEFT.value}"}""") }
        // The type is valid, but the empty payload lacks the peer id the model needs.
        assertThrows(IllegalArgumentException::class.java) { parser.parse(envelope(WEB_SOCKET_PEER_LEFT.value, empty)) }
    }
}
