package app.hive

import webrtc.IceServer
import webrtc.ProducerOptions

/** Params to create a new transport with. */
open class TransportParams(
    open val iceServers: List<IceServer>? = null,
    open val rtpCapabilities: ProducerOptions? = null,
    open val appData: MutableMap<String, Any?>? = null,
    open val extra: Any? = null,
    open val metadata: Map<String, Any?>? = null,
)
