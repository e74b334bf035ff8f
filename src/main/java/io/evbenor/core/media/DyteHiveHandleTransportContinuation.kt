/*
 * Turns events raised by one Hive transport into calls on DyteHive and its signalling socket, and
 * emits each result back onto the same transport's event stream. The request events "negotiate",
 * "connect", "produce", "consume" and "consumePeer" are answered with a matching "return…" event,
 * and "close" notifies the media callbacks and clears the matching transport slot on DyteHive. The
 * isSubscriber flag picks the receive or send side: it decides the session target, drops produce
 * requests on the receive side, and drops negotiation-channel messages on the send side.
 * Data-channel messages from the hive node either trigger local actions (reconnect, rejoin,
 * consumer toggle) or become an SDP answer sent back on that channel. Exceptions caught around the
 * socket calls are only logged, so no return event follows.
 */
package io.evbenor.core.media

import app.hive.ConsumerData
import app.hive.DCMessage
import app.hive.ConnectionState as HiveConnectionState
import app.hive.HiveEvent
import app.hive.HiveTransport
import app.media.CreateTransportRequest
import app.media.MediaKind
import app.media.SessionDescription as SessionDescriptionTarget
import app.media.SessionTarget
import hiveevents.ConsumerClosedEvent
import hiveevents.ProducerClosedEvent
import media.edge.ConsumePeerRequest
import media.edge.ProducerCreateRequest
import kotlinx.serialization.json.JsonPrimitive
import dyte.observability.DyteLogger
import sdp.SdpUtils
import webrtc.DataChannel
import io.evbenor.webrtc.MediaStreamTrackKind
import webrtc.SdpType
import webrtc.SessionDescription

internal class DyteHiveHandleTransportContinuation(
    val isSubscriber: Boolean,
    val dyteHive: DyteHive,
    val transport: HiveTransport
) {
    /**
     * Dispatches on the event name, and unknown names do nothing; each payload is cast unchecked,
     * so a payload of the wrong type throws out of invoke unless the cast sits inside one of the
     * try blocks.
     */
    suspend operator fun invoke(event: HiveEvent) {
        when (event.eventName) {
            "connectionstatechange" -> {
                val state = event.data as HiveConnectionState

                when (state) {
                    HiveConnectionState.Failed -> {
                        // A transport that is already closed stays silent; otherwise Failed and
                        // Disconnected are only logged, and every other state is ignored.
                        if (transport.closed) return
                        DyteLogger.warn("DyteHive: ${transport.direction} transport failed")
                    }

                    HiveConnectionState.Disconnected -> {
                        if (transport.closed) return
                        DyteLogger.warn("DyteHive: ${transport.direction} transport disconnected")
                    }

                    else -> return
                }
            }

            "negotiate" -> {
                val remoteSdp = event.data as SessionDescription
                // No try here, so a failure in dyteHive.negotiate propagates to the caller and no
                // returnNegotiate is emitted.
                val opaqueSdp = dyteHive.negotiate(transport, remoteSdp)
                transport.events.emit(HiveEvent(
                    "returnNegotiate",
                    opaqueSdp
                ))
            }

            "consumePeer" -> {
                val peerId = event.data as String
                val request = ConsumePeerRequest(peerId)
                try {
                    val result = dyteHive.socketHandler.consume(request)
                    // mapValues keeps the reply's map keys and turns each consumer into
                    // ConsumerData; a missing map, track or state throws inside the try, so the
                    // whole returnConsumePeer is dropped, not just one entry.
                    val mappedResult = result!!.consumer_ids_map!!.map.mapValues { (_, consumer) ->
                        val track = consumer.producerTrack!!
                        val state = consumer.producerState!!

                        ConsumerData(
                            consumer.consumer_id,
                            track.track_id,
                            track.stream_id,
                            !state.pause,
                            state.pause,
                            if (state.kind == MediaKind.VIDEO) MediaStreamTrackKind.Video else MediaStreamTrackKind.Audio,
                            track.producer_id,
                            peerId,
                            mapOf("screenShare" to state.screen_share)
                        )
                    }

                    transport.events.emit(HiveEvent("returnConsumePeer", mappedResult))
                } catch (e: Exception) {
                    DyteLogger.error("DyteHive: consumePeer error: $e")
                }
            }

            "produce" -> {
                // The receive side never produces, so the request gets no reply at all.
                if (isSubscriber) return
                val value = event.data as Map<*, *>
                val localSdp = value["offer"] as SessionDescription
                val mediaKind = value["kind"] as MediaStreamTrackKind
                val paused = value["paused"] as Boolean
                val appData = value["appData"] as Map<*, *>?

                // The last media section of the offer with the produced kind carries the track's mid
                val media = SdpUtils.parse(localSdp.sdp).media.last {
                    // For a Video produce whose offer has sections audio, video, video, this picks
                    // the third one; if no section matches, last throws here, outside the try.
                    it.type == if (mediaKind == MediaStreamTrackKind.Video) "video" else "audio"
                }
                val mid = media.mid

                // Only the send side reaches this point, so the target is fixed to PUBLISHER.
                val description = SessionDescriptionTarget(
                    SessionTarget.PUBLISHER,
                    localSdp.type.toString().lowercase(),
                    localSdp.sdp
                )

                // screenShare falls back to false when appData is null or holds no Boolean under
                // that key; a matched section without a mid throws before any request is sent.
                val produceRequest = ProducerCreateRequest(
                    mediaKind.toString().lowercase(),
                    paused,
                    appData?.get("screenShare") as? Boolean ?: false,
                    description,
                    mid!!
                )

                try {
                    // The answer type string goes through parseSdpType; a null reply, description
                    // or type throws and is caught, so no returnProduce is emitted.
                    val result = dyteHive.socketHandler.produce(produceRequest)!!
                    val answer = result.description!!
                    val answerType = dyteHive.parseSdpType(answer.type)!!

                    transport.events.emit(HiveEvent(
                        "returnProduce",
                        mapOf(
                            "answer" to SessionDescription(answerType, answer.sdp),
                            "producerId" to result.producer_id
                        )
                    ))
                } catch (e: Exception) {
                    DyteLogger.error("DyteHive: Create Producer Error: $e")
                }
            }

            "close" -> {
                if (isSubscriber) {
                    // toList takes a snapshot, so callbacks that change the consumers map do not
                    // disturb this loop; every consumer is reported as closed before recvTransport
                    // is cleared.
                    dyteHive.consumers.values.toList().forEach {
                        dyteHive.mediaCallbacks.onConsumerClosed(ConsumerClosedEvent(true, consumer = it))
                    }

                    // Returning early means the closed log line is written only for the send side.
                    dyteHive.recvTransport = null
                    return
                }

                dyteHive.producers.values.forEach {
                    dyteHive.mediaCallbacks.onProducerClosed(ProducerClosedEvent(true, producer = it))
                }

                dyteHive.sendTransport = null

                DyteLogger.info("DyteHive: ${transport.direction} with id = ${transport.id} closed")
            }

            "connect" -> {
                val dlt = event.data as SessionDescription
                val description = SessionDescriptionTarget(
                    if (isSubscriber) SessionTarget.SUBSCRIBER else SessionTarget.PUBLISHER,
                    dlt.type.toString().lowercase(),
                    dlt.sdp
                )

                // Sends this side's local description to the server, using the SUBSCRIBER or
                // PUBLISHER target according to the flag.
                val createTransport = CreateTransportRequest(isSubscriber, description = description)
                try {
                    val result = dyteHive.socketHandler.createTransport(createTransport)!!

                    // The server's transport_id replaces the local id before returnConnect is
                    // emitted, so later events on this transport carry the server's id.
                    transport.updateId(result.transport_id)
                    val localSdp = result.description!!
                    val descType = dyteHive.parseSdpType(localSdp.type)!!

                    transport.events.emit(HiveEvent(
                        "returnConnect",
                        SessionDescription(descType, localSdp.sdp)
                    ))
                } catch (e: Exception) {
                    DyteLogger.error("DyteHive: ${transport.direction} connection error")
                }
            }

            "consume" -> {
                val value = event.data as Map<*, *>
                val producerId = value["producerId"] as String
                val producingPeerId = value["producingPeerId"] as String
                // Asks for a single producer of the given peer; the reply is looked up by that
                // producerId, and if it is absent the producer!! below throws, the error is logged
                // and nothing is emitted.
                val request = ConsumePeerRequest(producingPeerId, producerId = producerId)

                try {
                    val result = dyteHive.socketHandler.consume(request)
                    val producer = result!!.consumer_ids_map!!.map[producerId]
                    val state = producer?.producerState
                    val track = producer?.producerTrack

                    transport.events.emit(HiveEvent(
                        "returnConsume",
                        ConsumerData(
                            producer!!.consumer_id,
                            track!!.track_id,
                            track.stream_id,
                            !state!!.pause,
                            state.pause,
                            if (state.kind == MediaKind.VIDEO) MediaStreamTrackKind.Video else MediaStreamTrackKind.Audio,
                            track.producer_id,
                            producingPeerId,
                            mapOf("screenShare" to state.screen_share)
                        )
                    ))
                } catch (e: Exception) {
                    DyteLogger.error("DyteHive: Error during consuming on server", e)
                }
            }

            "icecandidate" -> {}

            "datachannel" -> {
                val value = event.data as Map<*, *>
                val channel = value["channel"] as DataChannel
                val message = value["parsedMessage"] as DCMessage

                // The send side ignores messages on the channel labelled "negotiation"; the
                // receive side handles messages from every channel.
                if (channel.label == "negotiation" && !isSubscriber) return

                try {
                    val localDlt = when (message.type) {
                        "offer" -> {
                            // The sdp field is required; the literal two-character sequences
                            // backslash-r backslash-n in the payload are turned into real newlines
                            // before the offer is built.
                            val sdp = (message.payload["sdp"] as JsonPrimitive?)?.content!!
                            SessionDescription(SdpType.Offer, sdp.replace("\\r\\n", "\n"))
                        }

                        "publisher" -> {
                            val error = (message.payload["error"] as JsonPrimitive?)?.content
                            // Only the error value "general-failure" asks DyteHive to reconnect
                            // this transport; every other publisher message is dropped.
                            if (error == "general-failure") {
                                dyteHive.getEvents().emit(HiveEvent(
                                    "reconnect_transport",
                                    transport
                                ))
                            }
                            return
                        }

                        "hub-disconnect" -> {
                            // Only the exact string "true" counts, so a missing or different value
                            // means no rejoin and just the log line.
                            val fullReconnect = (message.payload["full-reconnect"] as JsonPrimitive?)?.content == "true"
                            DyteLogger.info("DyteHive: media hub disconnected, full reconnect: $fullReconnect")
                            if (fullReconnect) {
                                dyteHive.getEvents().emit(HiveEvent("rejoin"))
                            }

                            return
                        }

                        "consumer_toggle" -> {
                            val mute = (message.payload["mute"] as JsonPrimitive?)?.content == "true"
                            val trackId = (message.payload["trackId"] as JsonPrimitive?)?.content
                            DyteLogger.info("DyteHive: consumer_toggle: Id = ${trackId}, muted = ${mute}")

                            // Consumers are keyed by track id; a missing trackId looks up a null
                            // key and takes the not-found path.
                            val consumer = dyteHive.consumers[trackId]
                            if (consumer == null) {
                                DyteLogger.info("DyteHive: consumer_toggle: Id = ${trackId} not found")
                                return
                            }

                            // Acts only on a mismatch: with mute=true and a consumer that isn't
                            // paused, it pauses; if the states already agree, nothing happens.
                            if (consumer.isPaused != mute) {
                                DyteLogger.info("DyteHive: consumer_toggle: state is not same")
                                if (mute) dyteHive.handlePauseConsumer(consumer.id) else dyteHive.handleResumeConsumer(consumer.id)
                            }

                            return
                        }

                        else -> {
                            DyteLogger.warn("DyteHive: Unknown datachannel event received from hive node: ${message.type}")
                            return
                        }
                    }

                    // Reply on the same channel with the answer, or with the error if it could not be created
                    val reply = try {
                        // Only an offer reaches this point, because every other message type
                        // returned above; the inner try makes a failed answer still send an
                        // "error" reply, so the hive node is not left waiting.
                        val answer = transport.handleOffer(localDlt)
                        DCMessage(
                            "answer",
                            mapOf(
                                "type" to JsonPrimitive(answer.type.toString().lowercase()),
                                "sdp" to JsonPrimitive(answer.sdp)
                            )
                        )
                    } catch (e: Exception) {
                        DyteLogger.warn("DyteHive: datachannel:events error: $e")
                        // Uses the exception message when there is one, otherwise its toString.
                        DCMessage("error", mapOf("error" to JsonPrimitive(e.message ?: e.toString())))
                    }

                    // The reply goes back on the channel the offer came in on; parse or send
                    // failures land in the outer catch, which logs the channel label but not the
                    // exception.
                    dyteHive.sendChunkedMessage(reply, channel)
                } catch (e: Exception) {
                    DyteLogger.warn("DyteHive: Unable to handle the incoming datachannel message on ${channel.label}")
                }
            }
        }
    }
}
