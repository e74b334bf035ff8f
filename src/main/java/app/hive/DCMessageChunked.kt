/*
 * Serializable piece holding one string chunk with its index, the total chunk count and a shared
 * id.
 */
package app.hive

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("io.evbenor.media.hive.DCMessageChunked")
class DCMessageChunked(
    val id: String,
    val count: Int,
    val chunkIndex: Int,
    val chunk: String
)
