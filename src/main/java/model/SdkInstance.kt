package model

import analytics.batch.SdkIdentifiers

/**
 * One SDK instance. Its app id is the key that SdkInstanceHolder and ComponentRegistry file it
 * under.
 */
class SdkInstance(
    private val appId: String,
    private val config: SdkOptions,
) {
    fun instanceKey(): String = appId

    fun config(): SdkOptions = config

    internal fun instanceMeta(): SdkIdentifiers = SdkIdentifiers()
}
