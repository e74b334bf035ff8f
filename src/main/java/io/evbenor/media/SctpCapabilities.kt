/*
 * Serializable holder for SCTP stream counts, whose JsonNames annotation lets decoding accept the
 * key "numStreams".
 */
package io.evbenor.media

import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonNames

@OptIn(ExperimentalSerializationApi::class)
@Serializable
class SctpCapabilities(@JsonNames("numStreams") private val numStreams: NumSctpStreams) {
    fun getNumStreams(): NumSctpStreams {
        return numStreams
    }
}
