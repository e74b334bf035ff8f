package app.media2

interface PlatformUtils {
    val locale: String
    fun getPlayerConfig(key: String): PlatformFile?
    val osVersion: String
    /**
     * Returns Any; callers cast it, as the WebView code casts it to Context.
     */
    val activity: Any
    fun runOnMainThread(action: () -> Unit)
    /** Runs the block at once, under this object's lock, so such blocks never overlap. */
    fun runSynchronized(block: () -> Unit) = synchronized(this) { block() }
    val manufacturer: String
    val model: String
    val deviceId: String
    val appVersion: String
    val sdkVersion: String
    val appContext: Any
    val packageName: String
    fun formatDuration(millis: Long): String

    fun resetState()
    fun getStringResource(key: String): String
}
