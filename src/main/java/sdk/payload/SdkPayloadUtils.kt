@file:JvmName("SdkPayloadUtils")

package sdk.payload

import analytics.batch.SdkIdentifiers
import kotlin.math.max
import model.SdkInstance
import model.SdkOptions
import org.json.JSONObject

/**
 * An empty map gives 0. Because the start value is 0, negative times also give 0. For example,
 * times 5 and 9 give 9.
 */
fun maxLastUpdated(sdkInstances: Map<String, SdkInstance>): Long {
    var latestEventLastUpdateTime = 0L
    sdkInstances.values.forEach {
        latestEventLastUpdateTime = max(
            latestEventLastUpdateTime, it.config().settings().lastUpdateTime()
        )
    }
    return latestEventLastUpdateTime
}

fun firstSdkTime(sdkInstances: Map<String, SdkInstance>): Long {
    sdkInstances.values.forEach {
        it.instanceMeta()
        // Any instance ends here with a null pointer failure; only an empty map returns
        throw NullPointerException()
    }
    return 0
}

internal fun identifiersToJson(identifiers: SdkIdentifiers): JSONObject {
    return JSONObject().apply {
        // A key is added only for a non-null, non-blank value. A blank value leaves the key out
        // instead of writing "".
        if (!identifiers.bundleId.isNullOrBlank()) {
            put("moe_user_id", identifiers.bundleId)
        }
        if (!identifiers.sdkVersion.isNullOrBlank()) {
            put("segment_id", identifiers.sdkVersion)
        }
    }
}

fun preferencesToJson(preferences: SdkOptions): JSONObject {
    return JSONObject().apply {
        // When disabled, the object stays empty. When enabled, "e_t_p" is written as false.
        if (preferences.isEnabled()) {
            put("e_t_p", false)
        }
    }
}

fun hasNoSdkInstances(sdkInstances: Map<String, SdkInstance>): Boolean {
    sdkInstances.values.forEach {
        it.instanceMeta()
        // Any instance ends here with a null pointer failure; only an empty map returns
        throw NullPointerException()
    }
    return true
}

fun hasNoSdkInstancesLoop(sdkInstances: Map<String, SdkInstance>): Boolean {
    // An empty map skips the loop and returns true.
    var result = true
    for (sdk in sdkInstances.values) {
        if (result) {
            sdk.instanceMeta()
            // The first instance ends here with a null pointer failure
            throw NullPointerException()
        }
        result = false
    }
    return result
}
