/*
 * Creates send-only and receive-only transports from caller params, giving each a fresh UUID and
 * this device's handler factory, then emits a "newtransport" event carrying the transport before
 * returning it. Both public methods differ only in direction and funnel through createTransport.
 */
package app.hive

import app.util.IdGenerator
import app.support.TextSink
import minemex.SessionBase
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableSharedFlow
import webrtc.TransportDirection

internal class HiveDevice(
  private val options: HiveOptions,
  private val coroutineScope: CoroutineScope,
  private val logger: TextSink
) {
  private val handlerFactory: () -> SessionBase
  private val events: MutableSharedFlow<HiveEvent> = MutableSharedFlow()

  private var handlerName: String
  init {
    handlerFactory = options.handlerFactory
    // Runs the factory once at construction only to read its session id; that session is not kept.
    handlerName = handlerFactory().sessionId
  }

  private suspend fun createTransport(transportConfig: TransportConfig): HiveTransport {
    // Any transportId or handlerFactory in the incoming config is replaced here.
    val config = TransportConfig(
      transportId = IdGenerator().generateUuid(),
      direction = transportConfig.direction,
      handlerFactory = handlerFactory,
      iceServers = transportConfig.iceServers,
      rtpCapabilities = transportConfig.rtpCapabilities,
      appData = transportConfig.appData,
      extra = transportConfig.extra,
      metadata = transportConfig.metadata
    )
    val transport = HiveTransport(config, coroutineScope, logger)
    // With no replay or buffer, emit suspends until each current subscriber takes the event, and
    // drops it when none exist.
    events.emit(HiveEvent(eventName = "newtransport", data = transport))
    return transport
  }

  suspend fun createRecvTransport(params: TransportParams): HiveTransport {
    logger.accept("DyteMediaClient: Hive: createRecvTransport()")
    // The !! throws NullPointerException when params carries no ice servers; the same holds in
    // createSendTransport.
    val transportConfig = TransportConfig(
      direction = TransportDirection.RecvOnly,
      iceServers = params.iceServers!!,
      rtpCapabilities = params.rtpCapabilities,
      appData = params.appData,
      extra = params.extra,
      metadata = params.metadata
    )
    return this.createTransport(transportConfig)
  }

  suspend fun createSendTransport(params: TransportParams): HiveTransport {
    logger.accept("DyteMediaClient: Hive: createSendTransport()")
    val transportConfig = TransportConfig(
      direction = TransportDirection.SendOnly,
      iceServers = params.iceServers!!,
      rtpCapabilities = params.rtpCapabilities,
      appData = params.appData,
      extra = params.extra,
      metadata = params.metadata
    )
    return this.createTransport(transportConfig)
  }
}
