/*
 * Lists the udp and tcp transport protocols and maps their lowercase names to these constants.
 */
package io.evbenor.media

enum class TransportProtocol {
    udp,
    tcp;

    companion object {
        private val byName: Map<String, TransportProtocol> = mapOf(
            "tcp" to tcp,
            "udp" to udp
        )
        private val namesByProtocol: Map<TransportProtocol, String> =
            mapOf(tcp to "tcp", udp to "udp")
        /**
         * The lookup is exact and case-sensitive, so any other name, such as "UDP", throws
         * IllegalArgumentException.
         */
        fun fromName(i: String): TransportProtocol {
            return byName.get(i) ?: throw IllegalArgumentException("Required value was null.")
        }
    }
}
