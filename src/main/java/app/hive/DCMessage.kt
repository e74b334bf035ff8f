package app.hive

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import xg.b0_2

/**
 * The fixed SerialName keeps the serialized type name stable if this class moves.
 */
@Serializable
@SerialName("io.evbenor.media.hive.DCMessage")
class DCMessage(
    val type: String,
    val payload: Map<String, b0_2>
)
