/*
 * Exposes the version name and a debug flag that is fixed at false.
 */
package app.version

object BuildInfo {
    private const val VERSION_NAME: String = "1.38.2"

    private const val DEBUG = false

    val isDebug: Boolean
        get() = DEBUG

    val versionName: String
        get() = VERSION_NAME
}
