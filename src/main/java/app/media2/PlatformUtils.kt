package app.media2

interface PlatformUtils {
    fun getLocale(): String
    fun getPlayerConfig(key: String): PlatformFile?
    fun getOsVersion(): String
    /**
     * Returns Any; callers cast it, as the WebView code casts it to Context.
     */
    fun getActivity(): Any
    fun runOnMainThread(action: () -> Unit)
    fun getManufacturer(): String
    fun getModel(): String
    fun getDeviceId(): String
    fun getAppVersion(): String
    fun getSdkVersion(): String
    fun getAppContext(): Any
    fun getPackageName(): String
    fun formatDuration(millis: Long): String

    fun resetState()
    fun getStringResource(key: String): String
}
