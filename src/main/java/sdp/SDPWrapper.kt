/*
 * Holds grammar rules decoded from JSON, keyed by SDP line letter.
 */
package sdp

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("io.evbenor.media.utils.sdp.SDPWrapper")
data class SDPWrapper(val data: Map<String, List<ConsumerMap>>)
