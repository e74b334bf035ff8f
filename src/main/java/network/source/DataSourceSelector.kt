package network.source

import app.hive.HiveConsumer
import io.evbenor.media.Consumer
import webrtc.ProducerResponse

/**
 * Each getter reads remoteSource when useRemote is true and localSource otherwise; the source read
 * must be non-null or !! throws.
 */
internal class DataSourceSelector(
    private val useRemote: Boolean,
    private val localSource: Consumer? = null,
    private val remoteSource: HiveConsumer? = null
) {
    val metadata: Map<String, Any?> get() {
        return if (useRemote) {
            remoteSource!!.appData ?: emptyMap()
        } else {
            localSource!!.appData
        }
    }

    val sessionId: String get() {
        return if (useRemote) {
            remoteSource!!.id
        } else {
            localSource!!.id
        }
    }

    val token: String get() {
        return if (useRemote) {
            remoteSource!!.trackId
        } else {
            localSource!!.producerID
        }
    }

    /**
     * Returns "" when appData has no "peerId" or it is not a String.
     */
    val peerId: String get() {
        return if (useRemote) remoteSource!!.kindName
        else localSource!!.appData["peerId"] as? String ?: ""
    }

    /**
     * With useRemote true, a null remoteSource yields null instead of throwing.
     */
    suspend fun fetchData(): ProducerResponse? {
        return if (useRemote) {
            remoteSource?.getRtpStats()
        } else {
            localSource!!.getStats()
        }
    }
}
