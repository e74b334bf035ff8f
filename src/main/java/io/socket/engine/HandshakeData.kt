/*
 * Extends Emitter with a nullable session id, an insertion-ordered query map and fixed transport
 * names.
 */
package io.socket.engine

import io.socket.emitter.Emitter

open class HandshakeData : Emitter() {
    var sid: String? = null
    val query: MutableMap<String, Any> = LinkedHashMap()
    val transports: List<String> = listOf("polling", "websocket")

    var isUpgraded = false
        private set
}
