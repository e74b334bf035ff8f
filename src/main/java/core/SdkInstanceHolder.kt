/*
 * Process-wide table of SDK instances keyed by app id.
 */
package core

import model.SdkInstance

object SdkInstanceHolder {

    private val lock = Any()

    val instances: Map<String, SdkInstance> = LinkedHashMap()

    var defaultInstance: SdkInstance? = null
        private set

    fun getInstance(appId: String): SdkInstance? {
        // Returns null for an app id that has no entry.
        return instances[appId]
    }
}
