package network.source

import app.hive.HiveConsumer
import io.evbenor.media.Consumer
import webrtc.ProducerResponse

/**
 * Each getter reads remoteSource when useLocal is true and localSource otherwise; the source read
 * must be non-null or !! throws.
 */
internal class DataSourceSelector(
    private val useLocal: Boolean,
    private val localSource: Consumer? = null,
    private val remoteSource: HiveConsumer? = null
) {
    fun getMetadata(): Map<String, Any> {
        return if (useLocal) {
            remoteSource!!.appData ?: emptyMap()
        } else {
            localSource!!.appData
        }
    }

    fun getSessionId(): String {
        return if (useLocal) {
            remoteSource!!.id
        } else {
            localSource!!.id
        }
    }

    fun getToken(): String {
        return if (useLocal) {
            remoteSource!!.trackId
        } else {
            localSource!!.producerID
        }
    }

    /**
     * Returns "" when appData has no "peerId" or it is not a String.
     */
    fun getPeerId(): String {
        return if (useLocal) return remoteSource!!.kindName
        else return localSource!!.appData["peerId"] as? String ?: ""
    }

    /**
     * With useLocal true, a null remoteSource yields null instead of throwing.
     */
    suspend fun fetchData(): ProducerResponse? {
        return if (useLocal) {
            remoteSource?.getRtpStats()
        } else {
            localSource!!.getStats()
        }
    }
}
