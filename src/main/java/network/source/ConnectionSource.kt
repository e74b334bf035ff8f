/*
 * Chooses between a local Producer and a remote HiveProducer based on useRemote, then forwards
 * stats and id lookups to the chosen source.
 */
package network.source

import app.hive.HiveProducer
import io.evbenor.media.Producer
import webrtc.ProducerResponse

internal class ConnectionSource(
    private val useRemote: Boolean,
    private val localSource: Producer? = null,
    private val remoteSource: HiveProducer? = null
) {
    /**
     * A null remoteSource returns null here, but sessionId would throw.
     */
    suspend fun fetchData(): ProducerResponse? {
        return if (useRemote) {
            remoteSource?.getStats()
        } else {
            // Throws if useRemote is false and no local source was passed in.
            localSource!!.getStats()
        }
    }

    /**
     * Recomputed on each read; whichever source the flag selects must be non-null, or !! throws.
     */
    val sessionId: String get() {
        return if (useRemote) {
            remoteSource!!.producerId
        } else {
            localSource!!.id
        }
    }
}
