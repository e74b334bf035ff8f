/*
 * Holds two private integers; decoding also accepts the keys OS and MIS as alternative names.
 */
package io.evbenor.media

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonNames

@Serializable
class NumSctpStreams (

    @JsonNames("OS")
    private val os:Int,

    @JsonNames("MIS")
    private val mis:Int
) {

}
