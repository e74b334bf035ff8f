/*
 * Serializable origin record of six fields, where sessionVersion alone has a default and the rest
 * must appear when decoding.
 */
package io.evbenor.media

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonNames

@Serializable
class Origin (

    @JsonNames("username")
    val username:String,


    @JsonNames("sessionId")
    val sessionId:Long,


    @JsonNames("sessionVersion")
    var sessionVersion:Int = 0,


    @JsonNames("netType")
    val netType:String,


    @JsonNames("ipVer")
    var ipVer:Int,


    @JsonNames("address")
    var address:String

) {
}
