/*
 * Fetches feature flags for one identity from the Flagsmith edge API and serves their values from
 * an in-memory map. initializeWithUserContext builds a JSON body of fixed traits and posts it with
 * the environment key and a per-request timeout. On a 200 response it parses the flags array into
 * flagsByName. Lookups made before initialization, or after a failed one, return an empty string.
 * Request and parsing errors are logged, but a missing or mistyped required trait throws before
 * the request is sent.
 */
package featureflag

import dyte.observability.DyteLogger
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.plugins.timeout
import io.ktor.client.request.header
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.HttpStatusCode
import io.ktor.http.contentType
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.addJsonObject
import kotlinx.serialization.json.boolean
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray

class FlagsmithService(
    private val environmentKey: String,
    private val httpClient: HttpClient,
    private var timeoutMillis: Long = 5000,
) : FlagProvider {
    /**
     * Shared by lookups and initialization. Entries are only added or overwritten, never removed,
     * so flags from an earlier call persist when a later response omits them.
     */
    private val flagsByName = mutableMapOf<String, FeatureFlag>()

    override fun getFlagValue(configName: String): String {
        // A flag that is absent and a flag whose feature_state_value was null both yield an empty
        // string.
        return flagsByName[configName]?.value ?: ""
    }

    override suspend fun initializeWithUserContext(identifier: String, traits: Map<String, Any?>) {
        // Built outside the try block, so a missing required trait (getValue) or a wrong type
        // (cast) throws to the caller instead of being logged.
        val identityBody = buildIdentityBody(identifier, traits)
        try {
            val httpResponse =
                httpClient.post("https://edge.api.flagsmith.com/api/v1/identities/") {
                    // Applies only to this request; Ktor requires the HttpTimeout plugin to be
                    // installed on the client for this setting.
                    timeout { requestTimeoutMillis = timeoutMillis }
                    contentType(ContentType.Application.Json)
                    header("X-Environment-Key", environmentKey)
                    setBody(identityBody)
                }
            // Any other status, including other 2xx codes, leaves the map unchanged and logs no
            // error.
            if (httpResponse.status.value == HttpStatusCode.OK.value) {
                val response = httpResponse.body<JsonElement>()
                parseFlags(flagsByName, response)
            }
            // Runs after every completed request, whatever its status.
            DyteLogger.debug("flagsmith::allFlags::" + flagsByName)
        } catch (e: Exception) {
            // Network, timeout and body-decoding failures end here, and the map keeps whatever it
            // held before.
            DyteLogger.errorException("flagsmith::init::error", e)
        }
    }

    /**
     * Produces {identifier, traits: [{trait_key, trait_value}, ...]} with eight traits in a fixed
     * order; entity, roomName, sdkVersion, osName and osVersionName must be present as strings.
     */
    private fun buildIdentityBody(
        identifier: String,
        traits: Map<String, Any?>,
    ) = buildJsonObject {
        put("identifier", identifier)
        putJsonArray("traits") {
            addJsonObject {
                put("trait_key", "entity")
                put("trait_value", traits.getValue("entity") as String)
            }

            // clientId may be absent or null, in which case its trait_value is sent as JSON null.
            val clientId = traits["clientId"] as String?
            addJsonObject {
                put("trait_key", "clientId")
                put("trait_value", clientId)
            }

            addJsonObject {
                put("trait_key", "roomName")
                put("trait_value", traits.getValue("roomName") as String)
            }

            addJsonObject {
                put("trait_key", "isAnonUser")
                // Defaults to false when absent; a non-Boolean value throws ClassCastException.
                put("trait_value", (traits["isAnonUser"] ?: false) as Boolean)
            }

            addJsonObject {
                put("trait_key", "sdkVersion")
                put("trait_value", traits.getValue("sdkVersion") as String)
            }

            addJsonObject {
                put("trait_key", "isMobile")
                // Defaults to true when absent, unlike isAnonUser.
                put("trait_value", (traits["isMobile"] ?: true) as Boolean)
            }

            addJsonObject {
                put("trait_key", "osName")
                put("trait_value", traits.getValue("osName") as String)
            }

            addJsonObject {
                put("trait_key", "osVersionName")
                put("trait_value", traits.getValue("osVersionName") as String)
            }
        }
    }

    /**
     * Fills the passed map in place. A missing flags array aborts the whole parse, while a
     * malformed entry is logged and skipped so the remaining entries still load.
     */
    private fun parseFlags(
        flagsByName: MutableMap<String, FeatureFlag>,
        flagsmithJson: JsonElement,
    ) {
        try {
            val flagsArray =
                checkNotNull(flagsmithJson.jsonObject["flags"]?.jsonArray) {
                    "flags array must be present"
                }

            for (flagElement in flagsArray) {
                try {
                    val feature = flagElement.jsonObject["feature"]?.jsonObject
                    val flagName = checkNotNull(feature?.get("name")?.jsonPrimitive?.content) {
                        "flag name must not be null"
                    }
                    val enableStatus =
                        checkNotNull(flagElement.jsonObject["enabled"]?.jsonPrimitive?.boolean) {
                            "flag enable status must be present"
                        }
                    // contentOrNull turns JSON null into Kotlin null, and numbers or booleans
                    // become their text; for example, 42 is stored as "42".
                    val flagValue =
                        flagElement.jsonObject["feature_state_value"]?.jsonPrimitive?.contentOrNull
                    val featureFlag =
                        FeatureFlag(name = flagName, enabled = enableStatus, value = flagValue)
                    // When a name appears twice in one response, the later entry wins.
                    flagsByName[flagName] = featureFlag
                } catch (e: Exception) {
                    DyteLogger.errorException(
                        "FlagsmithRepository: failed to parse the flagsmith flag",
                        e,
                    )
                }
            }
        } catch (e: Exception) {
            DyteLogger.errorException(
                "FlagsmithRepository: failed to parse the flagsmithJson",
                e,
            )
        }
    }

    /**
     * enabled is stored, but getFlagValue reads only value.
     */
    private data class FeatureFlag(
        val name: String,
        val enabled: Boolean,
        val value: String?,
    )

    companion object
}
