/*
 * Suspending start, stop and data loading, plus a synchronous snapshot of cached livestream state.
 */
package controllers

interface LiveStreamControl {
    suspend fun start()

    suspend fun loadData()

    fun getSnapshot(): LivestreamData

    suspend fun stop()
}
