package model

/**
 * The options an SDK instance is configured with.
 */
class SdkOptions(
    private val enabled: Boolean,
    private val settings: SdkSettings,
) {
    fun isEnabled(): Boolean = enabled

    fun settings(): SdkSettings = settings
}
