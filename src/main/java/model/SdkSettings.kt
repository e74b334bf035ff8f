package model

/**
 * Settings of an SDK instance; lastUpdateTime is when they were last updated, in milliseconds.
 */
class SdkSettings(private val lastUpdateTime: Long) {
    fun lastUpdateTime(): Long = lastUpdateTime
}
