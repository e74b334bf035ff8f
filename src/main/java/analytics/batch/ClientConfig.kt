/*
 * Holds client settings; the secondary constructor below lets callers omit storage and the enabled
 * flag, while writeKey and endpoint stay mutable after construction.
 */
package analytics.batch

import model.SdkOptions
import sdk.Integration
import storage.StorageConfig

internal class ClientConfig(
    val sdkOptions: SdkOptions?,
    var writeKey: String?,
    var endpoint: String?,
    val storage: StorageConfig?,
    val enabled: Boolean,
    val integrations: List<Integration>
) {
    /**
     * Delegates with storage set to null and enabled set to false, so any config built this way
     * starts out disabled.
     */
    internal constructor(
        sdkOptions: SdkOptions?,
        writeKey: String?,
        endpoint: String?,
        integrations: List<Integration>
    ) : this(sdkOptions, writeKey, endpoint, null, false, integrations)
}
