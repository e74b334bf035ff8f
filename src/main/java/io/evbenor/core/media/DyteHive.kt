/*
 * Runs the local side of a WebRTC media session: one send transport carries this device's
 * producers and one receive transport carries consumers of remote peers. init() must run first,
 * because it builds the HiveDevice that the transport creators dereference. setupTransports then
 * connects the send transport and the receive transport. Producers live in a map keyed by
 * MediaSourceType string, and consumers are keyed by id. Two more maps link producer id to
 * consumer id and consumer id to participant, and pause, resume and close callbacks use these to
 * find whom to update. Server requests go through socketHandler, and most asynchronous work runs
 * on a single-thread scope until releaseScope ends it.
 */
package io.evbenor.core.media

import callstats.CallStats
import app.auth.AuthPayload
import app.util.IdGenerator
import app.util.RoomTypeChecks.isNonChat
import app.util.RoomTypeChecks.supportsVideo
import minemex.NamedGroup
import controllers.ControllerContainer
import controllers.ParticipantController
import controllers.SelfController
import controllers.StageStatus
import dyte.socket.inbound.PeerMuteModel
import events.PeerVideoDisabledModel
import events.PeerMetaData
import events.PeerVideoEnabledModel
import app.hive.ConsumerCreationException
import hive.ConsumerOptions
import app.hive.DCMessageChunked as DataChannelChunk
import app.hive.DCMessage as DataChannelMessage
import app.hive.HiveConsumer
import app.hive.HiveDevice
import app.hive.HiveEvent
import app.hive.HiveOptions
import app.hive.HiveProducer
import app.hive.HiveTransport
import app.hive.ProducerParams2
import app.hive.TransportParams
import app.hive.socket.HiveRequestHandler
import app.room2.AppLogSink
import hiveevents.ConsumerClosedEvent
import hiveevents.MediaCallbacks
import hiveevents.ProducerClosedEvent
import io.evbenor.core.network.models.IceServerData
import io.evbenor.webrtc.AudioStreamTrack
import webrtc.DataChannel
import webrtc.IceServer
import webrtc.RtpEncoding
import io.evbenor.webrtc.MediaStreamTrack
import io.evbenor.webrtc.MediaStreamTrackKind
import io.evbenor.webrtc.SessionDescription
import io.evbenor.webrtc.SessionDescriptionType
import io.evbenor.webrtc.VideoStreamTrack
import io.ktor.utils.io.core.toByteArray
import java.util.Locale
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExecutorCoroutineDispatcher
import kotlinx.coroutines.cancel
import kotlin.coroutines.ContinuationInterceptor
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import kotlinx.coroutines.newSingleThreadContext
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.sync.withPermit
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import dyte.observability.DyteLogger
import app.meeting.model.JoinedParticipant
import app.meeting.model.MeetingType
import meeting.listener.MeetingListener
import media.edge.ConsumerCloseRequest
import media.edge.ConsumerToggleRequest
import media.edge.PeerLeaveRequest
import media.edge.ProducerCloseRequest
import media.edge.ProducerToggleRequest
import app.room2.MediaSourceType
import app.room2.RoomSession
import app.media.RenegotiateRequest
import app.media.SessionDescription as SessionDescriptionTarget
import app.media.SessionTarget
import network.source.ConnectionSource
import network.source.DataSourceSelector
import network.source.StatsSource
import socket.outbound.TransportDirection

/**
 * Remote participants are looked up in data.joinedParticipants. Controllers, platform media
 * utilities and the API client all come from controllerContainer, which is read on each use.
 */
internal class DyteHive internal constructor(
  private val data: ParticipantController,
  private var controllerContainer: ControllerContainer,
  internal val socketHandler: HiveRequestHandler,
  private val callStatsClient: CallStats,
): RoomSession {
  /**
   * Assigned in init(). Before that, the transport creators hit a NullPointerException inside
   * their try blocks, so they only log the error and leave the transport null.
   */
  private var transportFactory: HiveDevice? = null

  /**
   * Set only after connect() and awaitConnected() succeed, and cleared by cleanupTransport.
   * createProducer silently does nothing while this is null or closed.
   */
  internal var sendTransport: HiveTransport? = null
  /**
   * Set only after the receive transport connects. handleNewConsumer ignores offers while this is
   * null or closed, but consumePeer throws an Error in that case.
   */
  internal var recvTransport: HiveTransport? = null
  /**
   * Local microphone track. It is created in init when permissions and options allow, lazily in
   * unmuteSelfAudio, and replaced by refreshTracks.
   */
  private var audioTrack: AudioStreamTrack? = null
  /**
   * Local camera track. It is set in init, refreshTracks or unmuteSelfVideo, and shareCam copies
   * it into the self participant's pinnedTrack.
   */
  private var videoTrack: VideoStreamTrack? = null
  /**
   * A dedicated single thread runs producer and consumer event collectors, toggle requests and the
   * screen-share start and stop bodies one at a time. The thread lives until releaseScope closes
   * its dispatcher.
   */
  internal val scope = CoroutineScope(
    newSingleThreadContext("DyteHive")
  )
  /**
   * Runs transport renegotiation off the single-threaded scope. releaseScope does not cancel it.
   */
  private val defaultScope = CoroutineScope(
    Dispatchers.Default
  )

  /**
   * Keyed by consumer id. Entries are added by initConsumer and removed by handleCloseConsumer or
   * cleanupConsumers.
   */
  internal val consumers = mutableMapOf<String, HiveConsumer>()
  /**
   * Keyed by MediaSourceType.toString(), so there is at most one producer per source. A new
   * producer of the same kind overwrites the entry.
   */
  internal val producers = mutableMapOf<String, HiveProducer>()
  // Producer id -> consumer id
  private val consumerIds = mutableMapOf<String, String>()
  // Consumer id -> participant
  private val participants = hashMapOf<String, JoinedParticipant>()

  private val events = MutableSharedFlow<HiveEvent>()

  internal val trackMutex = Mutex()
  /*
  * Lock for screen share actions (start & stop)
 */
  private val trackSemaphore = Semaphore(1)
  /** A mic pause waits for the mic producer being made, or it finds none to pause. */
  private val micMutex = Mutex()

  // Sends the message whole, or split into numbered chunks when it is too long for one packet
  internal fun sendChunkedMessage(message: DataChannelMessage, channel: DataChannel) {
    // Example: a 40000-character JSON string exceeds 16348, so chunked(16148) gives three pieces
    // of 16148, 16148 and 7704 characters, each sent with the shared chunkId, total 3 and index 0
    // to 2. A string of 16348 characters or fewer is sent as one packet.
    val json = Json.encodeToString(DataChannelMessage.serializer(), message)
    if (json.length > 16348) {
      val chunks = json.chunked(16148)
      val total = chunks.size
      val chunkId = IdGenerator().generateUuid()
      chunks.forEachIndexed { index, chunk ->
        val packet = DataChannelChunk(chunkId, total, index, chunk)
        // Each chunk is wrapped and JSON-encoded again, so every packet on the channel is a
        // complete JSON document.
        val payload = Json.encodeToString(DataChannelChunk.serializer(), packet)
        channel.send(payload.toByteArray(Charsets.UTF_8))
      }
    } else {
      channel.send(json.toByteArray(Charsets.UTF_8))
    }
  }

  /**
   * Called from init: authenticates stats with the participant id, attaches meeting id and room
   * name, then starts periodic ping stats at 7000.
   */
  private fun setupCallStats() {
    callStatsClient.authenticate(AuthPayload(controllerContainer.metaController.participantId))
    callStatsClient.submitPeerMetaData(
      PeerMetaData(meetingId = controllerContainer.metaController.meetingId, roomName = controllerContainer.metaController.roomName)
    )

    callStatsClient.startPingStats(7000L)
  }

  internal fun parseSdpType(sdpType: String): SessionDescriptionType? {
    // Lowercasing with Locale.ROOT keeps the match independent of the device language, so "OFFER"
    // maps to Offer. Any other string returns null, and handleProducerClose turns that null into
    // an exception with !!.
    return when (sdpType.lowercase(Locale.ROOT)) {
      "offer" -> SessionDescriptionType.Offer
      "answer" -> SessionDescriptionType.Answer
      "pranswer" -> SessionDescriptionType.Pranswer
      "rollback" -> SessionDescriptionType.Rollback
      else -> null
    }
  }

  /**
   * Gate for publishing audio. It is false before the room is joined and true for a webinar
   * participant on stage. Otherwise it defers to canProduceAudio for the current stage status.
   */
  private fun isHostOrWebinarOnStage(): Boolean {
    if (!controllerContainer.selfController.isRoomJoined) {
      return false
    }

    if (controllerContainer.metaController.meetingType == MeetingType.WEBINAR && controllerContainer.selfController.selfState.stageStatus == StageStatus.ON_STAGE) {
      return true
    }

    return controllerContainer.selfController.selfState.permissions.canProduceAudio(controllerContainer.selfController.selfState.stageStatus)
  }

  /**
   * Same gate as isHostOrWebinarOnStage but checks canProduceVideo, used by unmuteSelfVideo.
   */
  private fun isWebinarOnStageForVideo(): Boolean {
    if (!controllerContainer.selfController.isRoomJoined) {
      return false
    }

    if (controllerContainer.metaController.meetingType == MeetingType.WEBINAR && controllerContainer.selfController.selfState.stageStatus == StageStatus.ON_STAGE) {
      return true
    }

    return controllerContainer.selfController.selfState.permissions.canProduceVideo(controllerContainer.selfController.selfState.stageStatus)
  }

  /**
   * Creates one producer on the send transport and registers it. Every failure, including a
   * missing or closed transport, is only logged, so the caller gets no signal and carries on with
   * its own remaining steps.
   */
  private suspend fun createProducer(
    mediaKind: MediaSourceType,
    track: ProducerParams2,
    onClose: () -> Unit
  ) {
    DyteLogger.debug("DyteHive::createProducer::${mediaKind.name}")

    if (sendTransport == null) {
      DyteLogger.debug("DyteHive: cannot create producer, transport closed")
      return
    }

    if (sendTransport!!.isClosed) {
      DyteLogger.debug("DyteHive: cannot create producer, transport closed")
      return
    }

    try {
      val producer = sendTransport!!.produce(track)

      DyteLogger.debug("DyteHive: got producer, ${producer.source}")

      // Launched, not awaited, because handleProducer collects the producer's events until that
      // flow ends.
      scope.launch {
        handleProducer(mediaKind, producer, onClose)
      }

      // Stored after the collector is launched. The collector runs on the single-threaded scope,
      // so it cannot run before this method yields or finishes.
      producers[mediaKind.toString()] = producer
      callStatsClient.registerProducer(
        ConnectionSource(
          useRemote = true,
          remoteSource = producer
        )
      )

      // Only producers built with screenShare=true metadata trigger the screen-share started
      // callback. Camera producers use false and the microphone producer uses null metadata.
      if (producer.metadata["screenShare"] == true) {
        controllerContainer.participantController.onScreenShareStarted(controllerContainer.selfController.selfParticipant)
        controllerContainer.selfController.emitEvent(ReleaseLambda)
      }
    } catch (e: Exception) {
      DyteLogger.error("DyteHive: Create Producer Error for $mediaKind: $e")
    }
  }

  /**
   * Returns the live map itself, so callers see later additions and overwrites.
   */
  private fun producerMap(): Map<String, HiveProducer> {
    return producers
  }

  /**
   * Maps a closed consumer to a participant update. Screen-share video clears the peer's
   * screenTrack and ends the share. Screen-share audio gets no callback. Camera video is reported
   * as paused, and other audio as muted. If the consumer or its participant is missing, the method
   * returns before the removals at the end.
   */
  private fun handleCloseConsumer(
    id: String
  ) {
    val consumer = consumers[id]

    if (consumer == null) {
      DyteLogger.warn("DyteHive::handleCloseConsumer::No consumer found for $id")
      return
    }

    val metadata = consumer.appData

    val participant = participants[id]

    if (participant == null) {
      DyteLogger.warn("DyteHive::handleCloseConsumer::No participant found for consumer id $id")
      return
    }

    if (metadata?.get("screenShare") == true) {

      if (consumer.kind == MediaStreamTrackKind.Video) {
        val peer =
          data.joinedParticipants.find { v -> v.id == participant.id }
        // A participant that has left joinedParticipants makes this return early, so the consumer
        // and participant entries are kept.
        if (peer == null) {
          return
        }
        peer.screenTrack = null
        controllerContainer.participantController.onScreenShareEnded(peer)
      }
    } else {
      if (consumer.kind == MediaStreamTrackKind.Video) {
        controllerContainer.participantController
          .onPeerVideoPaused(participant)
      } else {
        controllerContainer.participantController.onPeerAudioMuted(
          PeerMuteModel(participant.id)
        )
      }
    }

    // Only the consumer and participant maps are edited. The producer-to-consumer entry is
    // untouched here.
    consumers.remove(consumer.id)
    participants.remove(id)
  }

  /**
   * Consumers that close with their transport are handled as closed consumers; producers close
   * through their own close events.
   */
  internal val mediaCallbacks = object : MediaCallbacks {
    override fun onConsumerClosed(event: ConsumerClosedEvent) {
      handleCloseConsumer(event.consumer.id)
    }

    override fun onProducerClosed(event: ProducerClosedEvent) {
      DyteLogger.debug("DyteHive: Producer ${event.producer.producerId} closed with its transport")
    }
  }

  /**
   * Collection is launched on scope, so this returns at once. Only a "close" event is acted on,
   * and it routes to handleCloseConsumer.
   */
  private fun handleConsumer(
    consumer: HiveConsumer,
  ) {
    DyteLogger.debug("DyteHive::handleConsumer::${consumer.kind.name}")

    consumer.events.onEach { event ->
      when (event.eventName) {
        "close" -> {
          handleCloseConsumer(consumer.id)
        }
      }
    }.launchIn(scope)
  }

  internal suspend fun handleProducer(
    mediaKind: MediaSourceType,
    producer: HiveProducer,
    onClose: () -> Unit,
  ) {
    // A close event carries a renegotiation offer and an answer callback. The server's answer is
    // applied before onClose runs.
    producer.events.collect(ProducerEventListener(producer, this, mediaKind, onClose))
  }

  /**
   * Reports a producer close to the server with this side's renegotiation offer, then passes the
   * server's answer to onAnswer. A null response, a missing description or an unknown SDP type
   * throws inside the try, so the error is only logged and onAnswer is not called.
   */
  internal suspend fun handleProducerClose(
    mediaKind: MediaSourceType,
    producer: HiveProducer,
    offer: SessionDescription,
    onAnswer: suspend (SessionDescription) -> Any?,
  ) {
    // The offer type is sent as its lowercased string form beside the raw SDP, targeted at
    // SessionTarget.PUBLISHER.
    val request = ProducerCloseRequest(
      producer.producerId,
      SessionDescriptionTarget(
        SessionTarget.PUBLISHER,
        offer.type.toString().lowercase(),
        offer.sdp
      )
    )
    try {
      val response = socketHandler.closeProducer(request)

      with(response!!.description!!) {
        val type = parseSdpType(this.type)!!
        val sdp = this.sdp

        onAnswer(SessionDescription(type, sdp))
      }
    } catch (th: Exception) {
      DyteLogger.error("DyteHive: Producer close error: $th")
    }
  }

  private suspend fun observeTransport(transport: HiveTransport, isRecv: Boolean) {
    // Subscribed before this returns, so the transport's requests are answered from connect() on.
    scope.launch(start = CoroutineStart.UNDISPATCHED) {
      transport.events.collect { DyteHiveHandleTransportContinuation(isRecv, this@DyteHive, transport)(it) }
    }
    // Each offer the transport raises is renegotiated on defaultScope, so a slow server round trip
    // does not hold up the single-threaded scope. The answer that negotiate returns is not used
    // here.
    transport.observer.onEach { offer ->
      negotiate(transport, offer)
    }.launchIn(defaultScope)
  }

  /**
   * Links a new consumer to the joined participant whose id equals e.kindName and reports its
   * initial state. For example, camera video created paused sets videoEnabled=false and fires
   * onPeerVideoDisabled. initConsumer runs even when no participant matches, but then no
   * participants entry is made, so later pause, resume and close calls log "No participant found".
   */
  private fun handleNewConsumerMapping(
    e: HiveConsumer,
    metadata: Map<String, Any?>?,
    paused: Boolean
  ) {
    val peer = data.joinedParticipants.find { it.id == e.kindName }

    if (peer != null) {
      if (e.consumer.kind == MediaStreamTrackKind.Video) {
        if ((metadata?.get("screenShare") as? Boolean) == true) {
          val camTrackPeer =
            data.joinedParticipants.find { v -> v.id == peer.id }

          if (camTrackPeer != null) {
            camTrackPeer.screenTrack = e.consumer as VideoStreamTrack
            controllerContainer.participantController.onScreenShareStarted(camTrackPeer)
          }
        } else {
          // The paused flag decides the starting state, and the consumer's track becomes the
          // peer's pinned track whether paused or not.
          peer.videoEnabled = !paused
          peer.pinnedTrack = e.consumer as VideoStreamTrack
          if (peer.videoEnabled) {
            controllerContainer.participantController.onPeerVideoEnabled(
              PeerVideoEnabledModel(peer.id)
            )
          } else {
            controllerContainer.participantController.onPeerVideoDisabled(
              PeerVideoDisabledModel(peer.id)
            )
          }
        }
      } else {
        // Screen-share audio changes no peer flags and fires no callback.
        if ((metadata?.get("screenShare") as? Boolean) != true) {
          peer.audioEnabled = !paused
          if (peer.audioEnabled) {
            controllerContainer.participantController.onPeerAudioUnmuted(PeerMuteModel(peer.id))
          } else {
            controllerContainer.participantController.onPeerAudioMuted(PeerMuteModel(peer.id))
          }
        }
      }

      participants[e.id] = peer
    }

    initConsumer(e)
  }

  /**
   * Makes a consumer known to the rest of the class: stats registration is launched on scope,
   * event collection starts, and both the consumers map and the producer-to-consumer map get
   * entries. A null consumer is ignored.
   */
  private fun initConsumer(
    consumer: HiveConsumer?,
  ) {
    if (consumer == null) {
      return
    }

    DyteLogger.debug("DyteHive::initConsumer::${consumer.kind.name}")

    // Send consumer analytics
    scope.launch {
      callStatsClient.registerConsumer(
        DataSourceSelector(
          useRemote = true,
          remoteSource = consumer,
        )
      )
    }

    handleConsumer(consumer)
    consumers[consumer.id] = consumer
    getProducerToConsumerIds()[consumer.producerId] = consumer.id
  }

  /**
   * Applies a transport's own offer locally, sends the resulting answer to the server as a
   * renegotiate request for that transport id, and returns the answer. A transport without an id
   * throws at the !!.
   */
  internal suspend fun negotiate(
    transport: HiveTransport,
    sdp: SessionDescription
  ): SessionDescription {
    val res = transport.handleOffer(sdp)
    val transportId = transport.id!!

    socketHandler.renegotiate(
      RenegotiateRequest(
        transportId,
        SessionDescriptionTarget(
          SessionTarget.SUBSCRIBER,
          res.type.toString().lowercase(),
          res.sdp
        )
      )
    )

    return res
  }

  /**
   * A null list fetches ICE servers from the API, while an empty list is used as given. The send
   * transport is created before the receive one, and each creator logs its own failure, so the
   * receive transport is still attempted when sending fails.
   */
  override suspend fun setupTransports(iceServers: List<IceServerData>?) {
    val servers =
      if (iceServers == null) {
        controllerContainer.apiClient.fetchIceServers().iceServers
      } else {
        iceServers
      }

    createWebRtcTransportProd(
      null,
      servers
    )

    createWebRtcTransportRecv(
      null,
      servers
    )
  }

  /**
   * Publishes the camera. It returns early for a null track or a meeting type without video. An
   * open CAM producer only gets its track replaced and is resumed. A closed one is removed and a
   * new producer is built.
   */
  override suspend fun shareCam(track: MediaStreamTrack?) {
    DyteLogger.debug("DyteHive::shareCam::")
    if (track == null) {
      return
    }

    if (!controllerContainer.metaController.meetingType.supportsVideo())
      return

    val producers = producerMap()

    if (producers.containsKey(MediaSourceType.CAM.toString())) {
      val producer = producerMap()[MediaSourceType.CAM.toString()]
      val isClosed = producer?.isClosed

      if (!isClosed!!) {
        producer!!.replaceTrack(track)
        resumeCam()
        return
      }

      // removeProducer only launches the close and does not stop the old track. The new producer
      // created below overwrites the same map key.
      removeProducer(MediaSourceType.CAM.toString(), null)
    }

    val encodingList = ArrayList<RtpEncoding>()

    // A single encoding layer at full resolution, since the scale-down factor is 1.0.
    val params = RtpEncoding()
    params.active = true
    params.scaleResolutionDownBy = 1.0

    val codec = NamedGroup(
      "VP8",
      null
    )

    val metadata = mapOf<String, Any>(
      "screenShare" to false
    )

    // A single encoding layer at full resolution, because scaleResolutionDownBy is 1.0.
    val encoding = listOf(params)

    val producerParams = ProducerParams2(
      track,
      controllerContainer.platformUtilsProvider.mediaUtils.getVideoStream()!!,
      encoding,
      codec,
      false,
      null,
      null,
      metadata
    )

    createProducer(
      MediaSourceType.CAM,
      producerParams,
    ) {
      // runBlocking makes the close callback wait for muteSelfVideo to finish on whichever thread
      // invokes onClose.
      runBlocking { muteSelfVideo() }
    }

    // These self-participant updates run even when createProducer only logged a failure.
    // pinnedTrack takes the videoTrack field, not the track parameter.
    controllerContainer
      .selfController
      .selfParticipant
      .videoEnabled = true

    controllerContainer.selfController.selfParticipant
      .pinnedTrack = videoTrack

    controllerContainer.selfController
      .emitEvent(MuteLambda)
  }

  /**
   * Publishes a given screen video track and an optional screen audio track without taking
   * trackSemaphore. It is used by resetVideoProducers. If getVideoStream() or getAudioStream()
   * returns null, the !! throws out of this method.
   */
  suspend fun shareScreen(screenVideoTrack: MediaStreamTrack?, screenAudioTrack: MediaStreamTrack?) {
    DyteLogger.debug("DyteHive: shareScreen")

    if (screenVideoTrack == null) {
      return
    }

    val codec = NamedGroup(
      "VP8",
      null
    )

    val metadata = mapOf<String, Any>(
      "screenShare" to true
    )

    val trackParams = ProducerParams2(
      screenVideoTrack,
      controllerContainer.platformUtilsProvider.mediaUtils.getVideoStream()!!,
      null,
      codec,
      false,
      null,
      null,
      metadata,
    )

    createProducer(
      MediaSourceType.SCREENSHARE_VIDEO,
      trackParams,
    ) {
      // Closing the screen video producer ends the whole share through stopShareScreen.
      runBlocking { stopShareScreen(null) }
    }

    if (screenAudioTrack == null) {
      return
    }

    // The audio track gets one encoding with bitratePriority 4.0 and the opus codec. Its producer
    // has an empty close callback.
    val audioEncoding =
      RtpEncoding().apply {
        bitratePriority = 4.0
      }

    val audioC = NamedGroup(
      "opus",
      null
    )

    val audioMetadata = mapOf<String, Any>(
      "screenShare" to true
    )

    val encoding = listOf(
      audioEncoding
    )

    val audioTrackParams = ProducerParams2(
      screenAudioTrack,
      controllerContainer.platformUtilsProvider.mediaUtils.getAudioStream()!!,
      encoding,
      audioC,
      false,
      null,
      null,
      audioMetadata,
    )

    createProducer(
      MediaSourceType.SCREENSHARE_AUDIO,
      audioTrackParams,
    ) {}
  }

  /**
   * Order matters. Muting pauses producers and emits the disabled events while transports still
   * exist. The transports are then closed and stats are stopped. The leave request goes over the
   * socket only if the room was joined.
   */
  override suspend fun leaveCall() {
    DyteLogger.debug("DyteHive::leaveCall::")
    muteSelfAudio()
    muteSelfVideo()
    cleanupTransport()

    callStatsClient.stopInterval()
    callStatsClient.sendInitEvent()

    if (!controllerContainer.selfController.isRoomJoined) {
      DyteLogger.debug("DyteHive::leaveCall::Room not joined, not sending PeerLeaveRequest")
      return
    }

    val request = PeerLeaveRequest(false)
    try {
      val response = socketHandler.leaveRoom(request)
      // Both a null response and closed=false count as an unexpected answer and are only logged.
      if (response?.closed != true) {
        DyteLogger.warn("DyteHive: Weird state on peer closed, should not happen")
      }
    } catch (e: Exception) {
      DyteLogger.error("DyteHive: Error on sending leave room request: $e")
    }
  }

  /** Ends the scope and its thread when the meeting is released, as a left call can be joined again. */
  fun releaseScope() {
    scope.cancel()
    (scope.coroutineContext[ContinuationInterceptor] as? ExecutorCoroutineDispatcher)?.close()
  }

  override fun getProducerToConsumerIds(): MutableMap<String, String> =
    consumerIds

  /**
   * Consumes one server-announced producer on the receive transport. A ConsumerCreationException
   * gets exactly one retry, and any other failure is logged and dropped.
   */
  override suspend fun handleNewConsumer(options: ConsumerOptions) {
    val transport =
      recvTransport ?: return
    if (transport.isClosed) {
      return
    }

    DyteLogger.debug("DyteHive::handleNewConsumer::")

    try {
      val consumer = transport.consume(options).await()
      handleNewConsumerMapping(consumer, options.appData, options.paused == true)
    } catch (e: Exception) {
      if (e !is ConsumerCreationException) {
        DyteLogger.error("DyteHive: Unknown error on creating consumer: $e")
        return
      }

      // Retry the failed consumer creation once
      val retried = transport.retryConsumers(listOf(e)).first()
      try {
        // A retried consumer goes through initConsumer only, so it gets no participant entry and
        // no enabled or muted callback.
        initConsumer(retried.await())
      } catch (e2: Exception) {
        if (e2 is ConsumerCreationException) {
          DyteLogger.error("DyteHive: Failed to complete consumer creation task again")
        } else {
          DyteLogger.error("DyteHive: Unknown error on creating consumer: $e2")
        }
      }
    }
  }

  /**
   * Missing producers are logged and ignored. The track is stopped only when shouldStopTrack is
   * true, so null behaves like false. The close is launched on scope, so this returns before it
   * finishes, and the map entry is not removed here.
   */
  override fun removeProducer(type: String, shouldStopTrack: Boolean?) {
    DyteLogger.debug("DyteHive::removeProducer::$type::stopTrack? $shouldStopTrack")
    val producer = producers[type]
    if (producer == null) {
      DyteLogger.debug("DyteHive: Producer type = $type not found")
      return
    }

    if (shouldStopTrack == true) {
      producer.track.stop()
    }
    scope.launch { producer.close(null) }
  }

  override fun handleResumeConsumer(id: String) {
    DyteLogger.debug("DyteHive::handleResumeConsumer::$id")

    // Both the toggle request and consumer.resume() are launched on scope, so the participant
    // callbacks below fire before either completes.
    controllerContainer.platformUtilsProvider.platformUtils.runSynchronized {
      val consumer = consumers[id]
      if (consumer == null) {
        DyteLogger.warn("DyteHive::handleResumeConsumer::No consumer found for $id")
        return@runSynchronized
      }

      val participant = participants[id]
      if (participant == null) {
        DyteLogger.warn("DyteHive::handleResumeConsumer::No participant found for consumer id $id")
        return@runSynchronized
      }

      // Screen-share audio consumers are only resumed and get no participant callback.
      val isVideo = consumer.consumer is VideoStreamTrack

      // The outer catch only covers building the request and launching. Failures of the request
      // itself are caught inside the coroutine, so a server error never stops the local resume.
      try {
        val resumeRequest =
          ConsumerToggleRequest(id, false)
        scope.launch {
          try {
            socketHandler.toggleConsumer(resumeRequest)
          } catch (e: Exception) {
            DyteLogger.error("DyteHive: Error on resuming consumer $id: $e")
          }
        }
      } catch (e: Exception) {
        DyteLogger.error("DyteHive: Error on resuming consumer $id: $e")
        // Let's continue to resume the peer
      }

      scope.launch {
        consumer.resume()
      }

      // Camera video reports onPeerVideoResumed with the track. Screen-share video restores the
      // peer's screenTrack and reports the share as started.
      if (isVideo) {
        val metadata = consumer.appData
        if (metadata?.get("screenShare") == true) {
          DyteLogger.debug("DyteHive::handleResumeConsumer::screenShare")
          val screenName = data.joinedParticipants.find { it.id == participant.id }
          if (screenName == null) {
            return@runSynchronized
          }

          screenName.screenTrack = consumer.consumer as VideoStreamTrack
          controllerContainer.participantController
            .onScreenShareStarted(screenName)
        } else {
          DyteLogger.debug("DyteHive::handleResumeConsumer::camTrack")
          controllerContainer.participantController.onPeerVideoResumed(
            participant,
            consumer.consumer as VideoStreamTrack
          )
        }
      } else if (consumer.appData?.get("screenShare") != true) {
        controllerContainer.participantController.onPeerAudioUnmuted(PeerMuteModel(participant.id))
      }
    }
  }

  override fun getConsumers(): Map<String, HiveConsumer> = consumers

  /**
   * Consumes every producer of one peer. Unlike the other methods, it throws an Error, which is
   * not an Exception, when the receive transport is missing or closed.
   */
  override suspend fun consumePeer(peerId: String) {
    DyteLogger.debug("DyteHive::consumePeer::$peerId")

    val transport = recvTransport
    if (transport == null || transport.isClosed) {
      throw Error("Receiving transport not connected")
    }

    val consumersChan = mutableListOf<CompletableDeferred<HiveConsumer>>()

    try {
      // If the consumePeer call itself fails, the list stays empty, and the loops below then do
      // nothing and retry nothing.
      val consumers = transport.consumePeer(peerId, mapOf())
      consumersChan.addAll(consumers)
    } catch (e: Exception) {
      DyteLogger.error("DyteHive: Error on consuming peer", e)
    }

    // Consumers whose creation is retried once
    val list = mutableListOf<ConsumerCreationException>()

    // Deferreds are awaited in order. For example, if 2 of 3 succeed and one fails with
    // ConsumerCreationException, the 2 are mapped to participants and the failed one is retried
    // once in the batch below.
    for (d in consumersChan) {
      try {
        val consumer = d.await()
        handleNewConsumerMapping(consumer, consumer.appData, consumer.isPaused)
      } catch (e: Exception) {
        when(e) {
          is ConsumerCreationException -> {
            list.add(e)
          }
          else -> {
            DyteLogger.error("DyteHive: Unknown error on consume peer: $e")
          }
        }
      }
    }

    val retried = transport.retryConsumers(list)

    // Retried consumers are only initialised, and a second failure is logged.
    for (d in retried) {
      try {
        initConsumer(d.await())
      } catch (e: Exception) {
        if (e is ConsumerCreationException) {
          DyteLogger.error("DyteHive: Consumer creation failed second time")
        } else {
          DyteLogger.error("DyteHive: Unknown error on consume peer: $e")
        }
      }
    }
  }

  /**
   * Returns the current fields, either of which may be null.
   */
  override fun getSelfTracks(): Pair<AudioStreamTrack?, VideoStreamTrack?> {
    return Pair(
      audioTrack,
      videoTrack
    )
  }

  /**
   * A null or disabled camera track makes this a no-op.
   */
  override fun switchCamera(facingMode: String?) {
    if (videoTrack?.isEnabled == true) {
      controllerContainer.platformUtilsProvider.mediaUtils.switchCamera(facingMode)
    }
  }

  /**
   * Returns at once if a connected send transport exists. Otherwise it builds one, observes it,
   * connects it and waits for the connection. On failure, the partly built transport is closed and
   * sendTransport keeps its previous value.
   */
  override suspend fun createWebRtcTransportProd(direction: TransportDirection?, list: List<IceServerData>) {
    if (sendTransport != null && sendTransport!!.isConnected) {
      return
    }
    var created: HiveTransport? = null

    // Only servers with a non-blank username are kept, so a null or "" username drops the entry. A
    // kept server with a null credential throws at !! before the try block.
    val iceServers = list
      .filter { it.username?.isNotBlank() ?: false }
      .map { server ->
        IceServer(
          listOf(server.url),
          server.username!!,
          server.credential!!,
        )
      }.toMutableList()

    try {
      // Params
      val params = TransportParams(
        iceServers
      )

      // Create the send transport
      val transport = transportFactory!!.createSendTransport(params)
      created = transport
      // The observer is attached before connect, so the transport's requests are answered and
      // offers raised while connecting are already renegotiated.
      observeTransport(transport, false)
      transport.connect()
      transport.awaitConnected()

      callStatsClient.setProducerTransport(
        StatsSource(
          useRemote = true,
          remoteSource = transport
        )
      )
      // Assigned only after the connection completes, so createProducer cannot use a transport
      // that is still connecting.
      sendTransport = transport
    } catch (e: Exception) {
      DyteLogger.error("DyteHive: Error on creating send transport: $e")
      created?.close()
    }
    // Logs the id, or null when creation failed and no transport was set before.
    DyteLogger.info("DyteHive: Send transport created with ID = ${sendTransport?.id}")
  }

  /**
   * Must run before setupTransports. It sets the platform on the media utilities, builds the
   * device on scope, starts call stats, then creates local tracks. Tracks are only created here,
   * and they are published later through shareCam or shareMic.
   */
  override fun init() {
    val eventListener = AppLogSink()

    val metadata = controllerContainer.platformUtilsProvider.platformUtils.osVersion
    controllerContainer.platformUtilsProvider.mediaUtils.setPlatform(metadata)

    // Device factory init
    transportFactory = HiveDevice(
      HiveOptions(),
      scope,
      eventListener
    )

    setupCallStats()

    // Create a track only if it's not disabled
    val options = controllerContainer.metaController.mediaOptions
    // The camera needs all four conditions: the CAMERA transition is allowed, the permission is
    // granted, video is enabled in the options, and the meeting is not an AUDIO_ROOM.
    if (
      controllerContainer.permissionController.canTransition(SelfController.CAMERA) &&
      controllerContainer.selfController.isCameraPermissionGranted &&
      options.enableVideo &&
      controllerContainer.metaController.meetingType != MeetingType.AUDIO_ROOM
    ) {
      DyteLogger.debug("DyteHive: init: creating video track")
      videoTrack = controllerContainer.platformUtilsProvider
        .mediaUtils.createVideoTrack()

      controllerContainer.selfController.selfParticipant
        .pinnedTrack = videoTrack

      controllerContainer.selfController.selfParticipant
        .videoEnabled = true
    } else {
      DyteLogger.debug("DyteHive: init with no camera")
    }

    // Create a track only if it is not disabled
    if (
      controllerContainer.permissionController.canTransition(SelfController.MICROPHONE) &&
      controllerContainer.selfController.isMicrophonePermissionGranted &&
      options.enableAudio
    ) {
      DyteLogger.debug("DyteHive: init: creating audio track")
      audioTrack = controllerContainer.platformUtilsProvider
        .mediaUtils.createAudioTrack()

      controllerContainer.selfController.selfParticipant
        .audioEnabled = true

    } else {
      DyteLogger.debug("DyteHive: init with no microphone")
    }
  }

  /**
   * Mirror of createWebRtcTransportProd for receiving, with one extra step after connecting.
   */
  override suspend fun createWebRtcTransportRecv(direction: TransportDirection?, list: List<IceServerData>) {
    // Let's create the receiver transport here
    if (recvTransport != null && recvTransport!!.isConnected) {
      return
    }
    var created: HiveTransport? = null

    val iceServers = list
      .filter { it.username?.isNotBlank() ?: false }
      .map { server ->
        IceServer(
          listOf(server.url),
          server.username!!,
          server.credential!!,
        )
      }.toMutableList()

    try {
      // Params
      val params = TransportParams(
        iceServers
      )

      val transport = transportFactory!!.createRecvTransport(params)
      created = transport
      observeTransport(transport, true)
      transport.connect()
      transport.awaitConnected()

      callStatsClient.setConsumerTransport(
        StatsSource(
          useRemote = true,
          remoteSource = transport
        )
      )
      recvTransport = transport

      // A freshly connected receive transport drops the old producer-to-consumer links. The
      // consumers map itself is not cleared here.
      getProducerToConsumerIds().clear()
    } catch (e: Exception) {
      DyteLogger.error("DyteHive: Error on creating recv transport: $e")
      created?.close()
    }
    DyteLogger.info("DyteHive: Recv Transport created with ID = ${recvTransport?.id}")
  }

  /**
   * Replaces both local track fields. Only the fields change here, and no producer is touched.
   */
  override suspend fun refreshTracks() {
    DyteLogger.debug("DyteHive::refreshTracks::")
    audioTrack = controllerContainer.platformUtilsProvider
      .mediaUtils.createAudioTrack()

    videoTrack = controllerContainer.platformUtilsProvider
      .mediaUtils.getVideoTrack()
  }

  override fun getSocketHandler(): HiveRequestHandler =
    socketHandler

  /**
   * Runs on scope under the screen-share permit. It returns false when the self participant has no
   * screenShareTrack. Otherwise it clears screenTrack, closes only the SCREENSHARE_VIDEO producer
   * with the reason, stops the capture service, reports the share ended and returns true.
   */
  override suspend fun stopShareScreen(reason: String?): Boolean =
    withContext(scope.coroutineContext) {
      trackSemaphore.withPermit {
        val trackPaused = controllerContainer.selfController.selfParticipant.screenShareTrack == null

        if (trackPaused) {
          return@withPermit false
        }

        controllerContainer.selfController.selfParticipant.screenTrack = null
        val producer = producers[MediaSourceType.SCREENSHARE_VIDEO.toString()]
        if (producer != null) {
          producer.close(reason)
        }

        controllerContainer.platformUtilsProvider.mediaUtils.stopService()
        controllerContainer.participantController.onScreenShareEnded(controllerContainer.selfController.selfParticipant)
        controllerContainer.selfController.emitEvent(ReleaseAction::release)

        true
      }
    }

  /**
   * Keeps only ids present in consumers. For example, [a, b] with b unknown sends a close request
   * for [a] only. Local closing follows a successful request, or a failed one only when force is
   * true. An empty list returns before any request.
   */
  suspend fun closeConsumers(ids: List<String>, force: Boolean?) {
    DyteLogger.debug("DyteHive::closeConsumers::")
    val consumerStates = mutableListOf<String>()
    ids.forEach {
      if (consumers[it] == null) {
        DyteLogger.debug("DyteHive: CloseConsumer: Consumer Id = $it not found")
      } else {
        consumerStates.add(it)
      }
    }

    val mutex = Mutex()
    var stopTracks = true
    try {
      if (consumerStates.isEmpty()) {
        return
      }

      val request = ConsumerCloseRequest(
        consumerStates
      )
      mutex.withLock {
        socketHandler.closeConsumers(request)
      }
    } catch (e: Exception) {
      DyteLogger.debug("DyteHive: Error on Closing Consumer: $e")
      stopTracks = force ?: false
    }

    if (!stopTracks) {
      return
    }

    // Each consumer loses its producer-to-consumer link and is closed locally. The consumers map
    // is not edited here.
    consumerStates.forEach {
      val consumer = getConsumers()[it]
      getProducerToConsumerIds().remove(consumer?.producerId)

      consumer?.close("Manually closed")
    }
  }

  /**
   * Iterates a snapshot, so changes to producers during the loop cannot disturb iteration. Open
   * screen-share producers go through stopShareScreen, and other producers are closed with the
   * reason or "disconnection cleanup". The map is cleared at the end whatever happened.
   */
  override suspend fun cleanupProducers(reason: String?) {
    DyteLogger.debug("DyteHive::cleanupProducers::")
    producers.values.toList().forEach {
      if (it.isClosed) {
        return@forEach
      }

      val metadata = it.metadata

      if (metadata["screenShare"] == true) {
        stopShareScreen(reason ?: "disconnection cleanup")
      } else {
        if (reason != null) {
          it.close(reason)
        } else {
          it.close("disconnection cleanup")
        }
      }
    }

    producers.clear()
    DyteLogger.debug("DyteHive::cleanupProducers")
  }

  /**
   * Closes every open consumer, then empties the consumers, participants and producer-to-consumer
   * maps together.
   */
  override suspend fun cleanupConsumers() {
    DyteLogger.debug("DyteHive::cleanupConsumers::")
    consumers.values.toList().forEach {
      if (it.isClosed) {
        return@forEach
      }

      it.close("disconnection cleanup")
    }
    consumers.clear()
    participants.clear()
    consumerIds.clear()
    DyteLogger.debug("DyteHive::cleanupConsumers")
  }

  /**
   * Closes the camera producer without stopping the local track.
   */
  fun disableCam() {
    DyteLogger.debug("DyteHive::disableCam::")
    removeProducer(MediaSourceType.CAM.toString(), null)
  }

  override fun getEvents(): MutableSharedFlow<HiveEvent> =
    events

  fun disableMic() {
    DyteLogger.debug("DyteHive::disableMic::")
    removeProducer(MediaSourceType.MIC.toString(), null)
  }

  /**
   * Runs on scope under the screen-share permit. An open screen producer makes this a no-op, and a
   * closed one is removed first. The platform is then asked for a capture stream.
   * screenShareStarting stays true while that request runs, and a null result resets the flag and
   * emits an empty event.
   */
  override suspend fun startShareScreen() {
    withContext(scope.coroutineContext) {
      trackSemaphore.withPermit {
        val producers = producerMap()

        if (producers.containsKey(MediaSourceType.SCREENSHARE_VIDEO.toString())) {
          DyteLogger.debug("DyteHive: Screenshare producer already exists")
          val producer =
            producerMap()[MediaSourceType.SCREENSHARE_VIDEO.toString()]
          val isClosed = producer?.isClosed

          if (!isClosed!!) {
            DyteLogger.debug("DyteHive: Screenshare producer already exists and is not closed")
            return@withPermit
          }

          removeProducer(MediaSourceType.SCREENSHARE_VIDEO.toString(), false)
        }

        val hasBeenProducing = controllerContainer.selfController

        hasBeenProducing.screenShareStarting = true

        // The pair's first element is the capture track and the second is passed to the producer
        // as its stream.
        val response = controllerContainer.platformUtilsProvider.mediaUtils.getScreenShareStream(hasBeenProducing)

        if (response == null) {
          hasBeenProducing.screenShareStarting = false
          hasBeenProducing.emitEvent {}
          return@withPermit
        }

        val capture = response.first
        val type = response.second

        // The self participant gets the screen track before the producer exists.
        controllerContainer.selfController.selfParticipant.screenTrack = capture

        val codec = NamedGroup(
          "VP8", null
        )

        val metadata = mapOf<String, Any>(
          "screenShare" to true
        )

        val trackParams = ProducerParams2(
          capture,
          type,
          null,
          codec,
          false,
          null,
          null,
          metadata,
        )

        DyteLogger.debug("DyteHive: creating screen producer")

        createProducer(
          MediaSourceType.SCREENSHARE_VIDEO,
          trackParams,
        ) {
          // Launched rather than awaited, so onClose returns at once and stopShareScreen waits its
          // turn for the permit.
          scope.launch { stopShareScreen(null) }
        }

        // Reset after createProducer whether or not it produced anything, since that method only
        // logs failures.
        hasBeenProducing.screenShareStarting = false

        DyteLogger.debug("DyteHive: Successfully created screen producer")
      }
    }
  }

  fun disableScreenShare() {
    DyteLogger.debug("DyteHive::disableScreenShare::")
    removeProducer(MediaSourceType.SCREENSHARE_VIDEO.toString(), null)
    removeProducer(MediaSourceType.SCREENSHARE_AUDIO.toString(), null)
  }

  /**
   * Publishes the microphone only for meeting types that pass isNonChat. As with shareCam, an open
   * MIC producer just gets the new track and is resumed, and a closed one is replaced.
   */
  override suspend fun shareMic(track: MediaStreamTrack?) {
    DyteLogger.debug("DyteHive: shareMic")

    if (track == null) {
      return
    }

    if (!controllerContainer.metaController.meetingType.isNonChat()) return

    val producers = producerMap()

    if (producers.containsKey(MediaSourceType.MIC.toString())) {
      DyteLogger.debug("DyteHive: Mic producer already exists")
      val producer = producerMap()[MediaSourceType.MIC.toString()]
      val isClosed = producer?.isClosed

      if (!isClosed!!) {
        producer!!.replaceTrack(track)
        resumeMic()
        return
      }

      removeProducer(MediaSourceType.MIC.toString(), false)
    }

    val codec = NamedGroup(
      "opus",
      null
    )

    val channel =
      controllerContainer.platformUtilsProvider.mediaUtils.getAudioStream()!!

    val trackParams = ProducerParams2(
      track,
      channel,
      null,
      codec,
      false,
      null,
      null,
      null,
    )

    DyteLogger.debug("DyteHive: creating mic producer")
    createProducer(
      MediaSourceType.MIC,
      trackParams,
    ) {
      // runBlocking makes the close callback wait for muteSelfAudio to finish.
      runBlocking { muteSelfAudio() }
    }

    DyteLogger.debug("DyteHive: Successfully created mic producer")
  }

  /**
   * Enables the local camera track in every case, and publishes only when isWebinarOnStageForVideo
   * allows. It returns true even when publishing was skipped. It returns false when either step
   * throws, and then the self-state updates below may not have run.
   */
  override suspend fun unmuteSelfVideo(): Boolean {
    DyteLogger.debug("DyteHive: unmuteSelfVideo")

    try {
      if (videoTrack == null) {
        videoTrack = controllerContainer.platformUtilsProvider.mediaUtils.getVideoTrack()
      }
      videoTrack?.setEnabled(true)

      if (!isWebinarOnStageForVideo()) {
        DyteLogger.debug("DyteHive: Not allowed to publish, skipping cam producer create/resume")
      } else {
        if (!producers.containsKey(MediaSourceType.CAM.toString())) {
          // shareCam is launched, not awaited, so the self-state updates below run before the
          // producer exists.
          scope.launch {
            shareCam(videoTrack)
          }
        } else {
          resumeCam()
        }

        callStatsClient.setPingEnabled(true)
      }
    } catch (e: Exception) {
      DyteLogger.error("DyteHive: Error on unmuting self video", e)
      return false
    }

    try {
      controllerContainer.selfController
        .selfParticipant.videoEnabled = true
      controllerContainer.selfController.selfParticipant.pinnedTrack = videoTrack
      controllerContainer.selfController.emitEvent(EnableVideoAction::enableVideo)
      controllerContainer.participantController.onSelfVideoUpdate(controllerContainer.selfController.selfParticipant)
    } catch (e: Exception) {
      DyteLogger.error("DyteHive: Error on unmuting self video", e)
      return false
    }

    return true
  }

  /**
   * Audio counterpart of unmuteSelfVideo. A null track from createAudioTrack throws at !! and
   * returns false.
   */
  override suspend fun unmuteSelfAudio(): Boolean {
    DyteLogger.debug("DyteHive: unmuteSelfAudio")
    try {
      if (audioTrack == null) {
        audioTrack =
          controllerContainer.platformUtilsProvider.mediaUtils.createAudioTrack()
      }

      audioTrack!!.setEnabled(true)

      if (!isHostOrWebinarOnStage()) {
        DyteLogger.debug("DyteHive: Not allowed to publish, skipping mic producer create/resume")
      } else {
        if (!producers.containsKey(MediaSourceType.MIC.toString())) {
          scope.launch {
            // micMutex makes a concurrent muteSelfAudio wait until this producer is created, so
            // its pauseMic has a producer to pause.
            micMutex.withLock { shareMic(audioTrack) }
          }
        } else {
          resumeMic()
        }

        callStatsClient.setEnabled(true)
      }
    } catch (e: Exception) {
      DyteLogger.error("DyteHive: Error on unmuting self audio", e)
      return false
    }

    try {
      controllerContainer.selfController.selfParticipant
        .audioEnabled = true

      controllerContainer.selfController.emitEvent(EnableAudioAction::enableAudio)
      controllerContainer.participantController.onSelfAudioUpdate(controllerContainer.selfController.selfParticipant)
    } catch (e: Exception) {
      DyteLogger.error("DyteHive: Error on unmuting self audio", e)
      return false
    }

    return true
  }

  /**
   * Closes both transports and nulls the fields. The producer and consumer maps are left as they
   * are.
   */
  override suspend fun cleanupTransport() {
    val send = sendTransport
    if (send != null) {
      DyteLogger.debug("DyteHive: closing send transport")
      send.close()
    }

    val recv = recvTransport
    if (recv != null) {
      DyteLogger.debug("DyteHive: closing receive transport")
      recv.close()
    }

    sendTransport = null
    recvTransport = null
  }

  /**
   * Before the room is joined, only the local track is disabled. Once joined, the CAM producer is
   * paused and the track stays enabled. Self state and events are updated in both cases.
   */
  override suspend fun muteSelfVideo(): Boolean {
    DyteLogger.debug("DyteHive::muteSelfVideo::")

    try {
      if (!controllerContainer.selfController.isRoomJoined) {
        DyteLogger.debug("DyteHive: Room not joined, not pausing cam producer")
        videoTrack?.setEnabled(false)
      } else {
        pauseCam()

        callStatsClient.setPingEnabled(false)
      }
    } catch (e: Exception) {
      DyteLogger.error("DyteHive: Error on muting self video", e)
      return false
    }

    try {
      controllerContainer.selfController.selfParticipant.videoEnabled = false
      controllerContainer.selfController.emitEvent(DisableVideoAction::disableVideo)
      controllerContainer.participantController.onSelfVideoUpdate(controllerContainer.selfController.selfParticipant)
    } catch (e: Exception) {
      DyteLogger.error("DyteHive: Error on muting self video", e)
      return false
    }

    return true
  }

  /**
   * A null participantId selects every consumer, and otherwise only consumers whose kindName
   * equals it. force=true closes them locally even if the server request fails.
   */
  override suspend fun cleanupConsumers(participantId: String?) {
    DyteLogger.debug("DyteHive::cleanupConsumers::$participantId")
    val ids = ArrayList<String>()

    consumers.values.forEach {
      if (participantId != null && it.kindName != participantId) return@forEach
      ids.add(it.id)
    }

    closeConsumers(ids, true)
  }

  /**
   * removeProducer only launches the close and keeps the map entry. So shareCam finds the entry
   * and either replaces the track or rebuilds the producer, depending on whether the close has
   * finished. The screen path works the same way through shareScreen.
   */
  override suspend fun resetVideoProducers(camTrack: MediaStreamTrack?, screenTrack: MediaStreamTrack?) {
    DyteLogger.debug("DyteHive::resetVideoProducers::")

    if (camTrack != null) {
      removeProducer(MediaSourceType.CAM.toString(), false)
      shareCam(camTrack)
    }

    if (screenTrack == null) {
      return
    }

    removeProducer(MediaSourceType.SCREENSHARE_VIDEO.toString(), false)
    shareScreen(screenTrack, null)
  }

  /**
   * Like muteSelfVideo, except that before joining the local track is left enabled. Once joined,
   * the pause runs under micMutex so it cannot run while shareMic is creating the producer.
   */
  override suspend fun muteSelfAudio(): Boolean {
    DyteLogger.debug("DyteHive::muteSelfAudio::")

    try {
      if (!controllerContainer.selfController.isRoomJoined) {
        DyteLogger.debug("DyteHive: Room not joined, not pausing mic producer")
      } else {
        micMutex.withLock { pauseMic() }

        callStatsClient.setEnabled(false)
      }
    } catch (e: Exception) {
      DyteLogger.error("DyteHive: Error on muting self audio", e)
      return false
    }

    try {
      controllerContainer.selfController.selfParticipant.audioEnabled = false
      controllerContainer.selfController.emitEvent(DisableAudioAction::disableAudio)
      controllerContainer.participantController.onSelfAudioUpdate(controllerContainer.selfController.selfParticipant)
    } catch (e: Exception) {
      DyteLogger.error("DyteHive: Error on muting self audio", e)
      return false
    }

    return true
  }

  /**
   * This mirrors handleResumeConsumer. Screen-share audio consumers are only paused and get no callback.
   */
  override fun handlePauseConsumer(id: String) {
    controllerContainer.platformUtilsProvider.platformUtils.runSynchronized {
      val consumer = consumers[id]
      if (consumer == null) {
        DyteLogger.warn("DyteHive::handlePauseConsumer::No consumer found for $id")
        return@runSynchronized
      }

      val participant = participants[id]
      if (participant == null) {
        DyteLogger.warn("DyteHive::handlePauseConsumer::No participant found for consumer id $id")
        return@runSynchronized
      }

      // The branch depends on the track type, so camera video and screen video both take the
      // non-audio branch.
      val isAudio = consumer.consumer is AudioStreamTrack

      try {
        val pauseRequest =
          ConsumerToggleRequest(id, true)
        scope.launch {
          try {
            socketHandler.toggleConsumer(pauseRequest)
          } catch (e: Exception) {
            DyteLogger.error("DyteHive: Error on pausing consumer $id: $e")
          }
        }
      } catch (e: Exception) {
        DyteLogger.error("DyteHive: Error on pausing consumer $id: $e")
      }

      scope.launch {
        consumer.pause()
      }

      if (!isAudio) {
        val metadata = consumer.appData
        if (metadata?.get("screenShare") == true) {
          val screenName =
            data.joinedParticipants.find { it.id == participant.id }

          if (screenName == null) {
            return@runSynchronized
          }

          controllerContainer.participantController
            .onScreenShareEnded(screenName)
        } else {
          controllerContainer.participantController
            .onPeerVideoPaused(participant)
        }
      } else if (consumer.appData?.get("screenShare") != true) {
        controllerContainer.participantController.onPeerAudioMuted(PeerMuteModel(participant.id))
      }
    }
  }

  override suspend fun closeConsumer(consumerId: String, force: Boolean?) {
    DyteLogger.debug("DyteHive::closeConsumer::$consumerId")

    closeConsumers(listOf(consumerId), force)
  }

  /**
   * Pauses locally before telling the server. Unlike pauseMic, there is no already-paused check,
   * so a repeat call sends the request again.
   */
  suspend fun pauseCam() {
    DyteLogger.debug("DyteHive::pauseCam::")

    val camProd =
      producerMap()[MediaSourceType.CAM.toString()]

    if (camProd == null) {
      DyteLogger.debug("DyteHive: PauseCam: could not find cam producer")
      return
    }

    camProd.pause()

    socketHandler.toggleProducer(
      ProducerToggleRequest(
        producer_id = camProd.producerId,
        pause = true
      )
    )
  }

  /**
   * Resumes locally, then sends the toggle. It always sends, with no already-resumed check.
   */
  suspend fun resumeCam() {
    DyteLogger.debug("DyteHive::resumeCam::")

    val camProd =
      producerMap()[MediaSourceType.CAM.toString()]

    if (camProd == null) {
      DyteLogger.debug("DyteHive: ResumeCam: could not find cam producer")
      return
    }

    camProd.resume()

    socketHandler.toggleProducer(
      ProducerToggleRequest(
        producer_id = camProd.producerId,
        pause = false
      )
    )
  }

  /**
   * Does nothing when the producer is missing or already paused, so repeated mutes send one
   * request.
   */
  override suspend fun pauseMic() {
    DyteLogger.debug("DyteHive::pauseMic::")

    val mic = producerMap()[MediaSourceType.MIC.toString()]
    if (mic == null) {
      DyteLogger.debug("DyteHive: PauseMic: could not find mic producer")
      return
    }

    if (mic.isPaused) {
      DyteLogger.debug("DyteHive: PauseMic: mic producer already paused")
      return
    }

    mic.pause()

    socketHandler.toggleProducer(
      ProducerToggleRequest(
        producer_id = mic.producerId,
        pause = true
      )
    )
  }

  /**
   * Skips when the producer is missing or not paused.
   */
  suspend fun resumeMic() {
    DyteLogger.debug("DyteHive: ResumeMic")

    val mic = producerMap()[MediaSourceType.MIC.toString()]
    if (mic == null) {
      DyteLogger.debug("DyteHive: ResumeMic: could not find mic producer")
      return
    }

    if (!mic.isPaused) {
      DyteLogger.debug("DyteHive: ResumeMic: mic producer already resumed")
      return
    }

    mic.resume()

    socketHandler.toggleProducer(
      ProducerToggleRequest(
        producer_id = mic.producerId,
        pause = false
      )
    )
  }

  private suspend fun handleResumeConsumerStep1(hive: DyteHive, request: ConsumerToggleRequest) {
    val handler: HiveRequestHandler = hive.getSocketHandler()
    handler.toggleConsumer(request)
  }

  private suspend fun handleResumeConsumerStep2(consumer: HiveConsumer) {
    consumer.resume()
  }

  /**
   * These objects are passed to emitEvent as function references. Leaving maps to onMeetingLeft,
   * audio changes to onRecordingChanged, and video changes to onLiveChanged.
   */
  object ReleaseAction {
    fun release(listener: MeetingListener) {
      listener.onMeetingLeft()
    }
  }

  object EnableAudioAction {
    fun enableAudio(listener: MeetingListener) {
      listener.onRecordingChanged(true)
    }
  }

  object DisableAudioAction {
    fun disableAudio(listener: MeetingListener) {
      listener.onRecordingChanged(false)
    }
  }

  object EnableVideoAction {
    fun enableVideo(listener: MeetingListener) {
      listener.onLiveChanged(true)
    }
  }

  object DisableVideoAction {
    fun disableVideo(listener: MeetingListener) {
      listener.onLiveChanged(false)
    }
  }
}
