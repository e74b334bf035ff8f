package app.room2

/** What the stage teardown asks of the local media: stop the tracks, then let go of the media connections. */
internal interface ContainerListener : media.MediaUtils {
    fun stopAllTracks()
    fun resetCallStats()
    suspend fun releaseMediaSockets()
}
