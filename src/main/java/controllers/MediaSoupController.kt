/*
 * Drives the mediasoup signalling exchange over roomNodeSocketService: each call builds a JSON
 * object, sends it and, where it reads a reply, parses it with messageParser and casts the payload
 * to the expected model. The router capability and transport requests return parsed models, while
 * the connect requests send DTLS parameters and read nothing back. refreshParticipantToken
 * produces media and keeps the last audio and video producer options and ids as shared state.
 * Consumers handed to setListener go into a list that findConsumer and getConsumerProducerId
 * search by consumer id.
 */
package controllers

import app.signal.events.RequestMethod
import app.evbenor.presign.BaseHttpClient
import dyte.socket.inbound.ConsumerInfo
import dyte.socket.inbound.ConsumerModel
import dyte.socket.inbound.ProducerConnectModel as WebSocketProducerConnectModel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.encodeToJsonElement
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import logging.CoreLogger
import socket.outbound.PeerInfo
import socket.outbound.TransportDirection

internal class MediaSoupController(
    controllerContainer: ControllerContainer
) : AbstractPermissionController(controllerContainer), StageApi {
    /**
     * Last audio producer options; set only in refreshParticipantToken's fallback branch, so
     * reading it before that throws UninitializedPropertyAccessException.
     */
    private lateinit var _produceDataAudio: ProducerOptions
    /**
     * Last video producer options, set only when video is produced unpaused, even if no request
     * follows.
     */
    private lateinit var _produceDataVideo: ProducerOptions
    /**
     * Id from the last video PRODUCE request, "" if it failed; getRoomId returns it, and it keeps
     * its old value while the self participant's video is disabled.
     */
    private var videoProducerId: String? = null
    private var audioProducerId: String? = null
    /**
     * Filled by setListener in arrival order; duplicates are kept and both searches return the
     * first match.
     */
    private val consumers  = arrayListOf<ConsumerModel>()
    override fun getRoomId(): String? = videoProducerId

    private data class ProducerOptions(
        val transportId: String,
        val kind: String,
        val rtpParameters: String,
        val appData: String?,
    )

    /**
     * Sends no body; the cast throws ClassCastException if the parsed payload is not a PeerInfo.
     */
    suspend fun getRouterRtpCapabilities(): PeerInfo {
        val response = controllerContainer.roomNodeSocketService.requestString(RequestMethod.GET_ROUTER_RTP_CAPABILITIES, null)
        return controllerContainer.messageParser.parse(response).payload as PeerInfo
    }

    /**
     * consuming is always the opposite of producing, e.g. producing=true sends forceTcp false,
     * producing true, consuming false.
     */
    suspend fun createWebRtcTransport(producing: Boolean): TransportDirection {
        val map = HashMap<String, JsonElement>()
        map["forceTcp"] = JsonPrimitive(false)
        map["producing"] = JsonPrimitive(producing)
        map["consuming"] = JsonPrimitive(!producing)
        val response = controllerContainer.roomNodeSocketService.requestString(RequestMethod.CREATE_WEB_RTC_TRANSPORT, JsonObject(map))
        return controllerContainer.messageParser.parse(response).payload as TransportDirection
    }

    // Asks the server to produce the given media and returns the producer id, or "" on failure.
    private suspend fun sendUnmuteMessage(producerOptions: ProducerOptions): String {
        // Checked before the try, so a null appData throws IllegalArgumentException to the caller
        // instead of yielding "".
        val appData = requireNotNull(producerOptions.appData) { "appData must be non-null" }
        val map = HashMap<String, JsonElement>()
        map["transportId"] = JsonPrimitive(producerOptions.transportId)
        // encodeToJsonElement on a String gives a JSON string primitive, so rtpParameters and
        // appData travel as strings, not nested objects.
        map["rtpParameters"] = BaseHttpClient.defaultConfig.encodeToJsonElement(producerOptions.rtpParameters)
        map["kind"] = JsonPrimitive(producerOptions.kind)
        map["appData"] = BaseHttpClient.defaultConfig.encodeToJsonElement(appData)
        try {
            val response = controllerContainer.roomNodeSocketService.requestString(
                RequestMethod.PRODUCE,
                JsonObject(map))
            val model =
                controllerContainer.messageParser.parse(response)
                    .payload as WebSocketProducerConnectModel
            return model.producerId
        } catch (e: Exception) {
            CoreLogger.errorException("MediasoupController::unmute_error", e)
        }
        return ""
    }

    /**
     * Sends CLOSE_PRODUCER for this id. It returns at once, without waiting for the request to
     * finish; the reply is not read, so one left unanswered (a leave disconnects the room node) throws nothing.
     */
    override fun setRoomId(producerId: String) {
        val map = HashMap<String, JsonElement>()
        map["producerId"] = JsonPrimitive(producerId)
        controllerScope.launch {
            controllerContainer.roomNodeSocketService.sendWithAck(RequestMethod.CLOSE_PRODUCER, JsonObject(map))
        }
    }

    /**
     * Returns null when no consumer matches, unlike getConsumerProducerId, which throws.
     */
    fun findConsumer(consumerId: String): ConsumerInfo? {
        return consumers.firstOrNull { it.consumerId == consumerId }?.consumerInfo
    }

    fun getConsumerProducerId(consumerId: String): String {
        return consumers.find { it.consumerId == consumerId }?.producerId
            ?: throw IllegalArgumentException("consumer with $consumerId not found")
    }

    /**
     * Waits for the CONNECT_WEB_RTC_TRANSPORT reply but ignores its content; failures from
     * requestString reach the caller.
     */
    override suspend fun updateParticipant(transportId: String, dtlsParameters: String) {
        withContext(controllerScope.coroutineContext) {
            CoreLogger.debug("onReceiveTransportConnected")
            val map = HashMap<String, JsonElement>()
            map["transportId"] = JsonPrimitive(transportId)
            map["dtlsParameters"] = BaseHttpClient.defaultConfig.encodeToJsonElement(dtlsParameters)
            controllerContainer.roomNodeSocketService.requestString(RequestMethod.CONNECT_WEB_RTC_TRANSPORT, JsonObject(map))
        }
    }

    override suspend fun refreshParticipantToken(
        transportId: String,
        kind: String,
        rtpParameters: String,
        appData: String?,
        paused: Boolean,
    ): String {
        return withContext(controllerScope.coroutineContext) {
            // Screen share is produced whatever the camera's state and keeps no id here. Every other
            // case takes the audio branch, including paused video and any kind that is not "video".
            when {
                // content is "true" for both a JSON true and the string "true"; appData that is
                // not a JSON object, or a screenShare value that is not a primitive, throws here.
                appData != null && BaseHttpClient.defaultConfig.parseToJsonElement(appData).jsonObject["screenShare"]?.jsonPrimitive?.content == "true" ->
                    sendUnmuteMessage(ProducerOptions(transportId, kind, rtpParameters, appData))
                kind == "video" && !paused -> {
                    _produceDataVideo = ProducerOptions(
                        transportId = transportId,
                        kind = kind,
                        rtpParameters = rtpParameters,
                        appData = appData
                    )
                    // When the self participant's video is off, no PRODUCE is sent and the call
                    // returns the previous videoProducerId, or "" if none was ever set.
                    if (controllerContainer.selfController.selfParticipant.isVideoEnabled) {
                        videoProducerId = sendUnmuteMessage(_produceDataVideo)
                    }
                    videoProducerId ?: ""
                }
                else -> {
                    _produceDataAudio = ProducerOptions(
                        transportId = transportId,
                        kind = kind,
                        rtpParameters = rtpParameters,
                        appData = appData
                    )
                    // Overwritten on each call that reaches this branch, with "" when the request
                    // fails.
                    audioProducerId = sendUnmuteMessage(_produceDataAudio)
                    audioProducerId ?: ""
                }
            }
        }
    }

    override fun setListener(webSocketConsumerModel: ConsumerModel) {
        // The add runs in a launched coroutine, so a findConsumer call made right after may not
        // yet see the new consumer.
        controllerScope.launch {
            consumers.add(webSocketConsumerModel)
        }
    }

    /**
     * Sends the same CONNECT_WEB_RTC_TRANSPORT request as updateParticipant and differs only in
     * the debug message.
     */
    override suspend fun removeParticipant(transportId: String, dtlsParameters: String) {
        withContext(controllerScope.coroutineContext) {
            CoreLogger.debug("send transport connected")
            val map = HashMap<String, JsonElement>()
            map["transportId"] = JsonPrimitive(transportId)
            map["dtlsParameters"] = BaseHttpClient.defaultConfig.encodeToJsonElement(dtlsParameters)
            controllerContainer.roomNodeSocketService.requestString(RequestMethod.CONNECT_WEB_RTC_TRANSPORT, JsonObject(map))
        }
    }

}
