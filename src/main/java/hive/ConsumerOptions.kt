package hive

/**
 * Asks to consume one producer of a peer. paused and appData describe the producer as announced.
 */
class ConsumerOptions(
    val producerId: String,
    val producingPeerId: String,
    val paused: Boolean? = null,
    val appData: Map<String, Any?>? = null,
)
