/*
 * Looks up string flag values by name; initialization supplies an identity and traits.
 */
package featureflag

interface FlagProvider {
    fun getFlagValue(configName: String): String
    operator fun get(configName: String): String = getFlagValue(configName)
    suspend fun initializeWithUserContext(identifier: String, traits: Map<String, Any?>)
}
