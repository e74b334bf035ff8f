/*
 * Returns transport stats and a name from either a local Transport or a remote HiveTransport,
 * picked by useRemote.
 */
package network.source

import app.hive.HiveTransport
import io.evbenor.media.Transport
import webrtc.ProducerResponse

internal class StatsSource(
    private val useRemote: Boolean,
    private val localSource: Transport? = null,
    private val remoteSource: HiveTransport? = null
) {
    suspend fun getStats(): List<ProducerResponse> {
        return if (useRemote) {
            // Wraps the single remote result in a one-item list, or returns an empty list when the
            // remote source returns null.
            remoteSource!!.getTransportStats()?.let { listOf(it) }
                ?: emptyList()
        } else {
            localSource!!.getStats()
        }
    }

    val name: String get() {
        return if (useRemote) {
            // Both the remote source and its clientId must be non-null here, or the read throws.
            remoteSource!!.clientId!!
        } else {
            localSource!!.id
        }
    }
}
