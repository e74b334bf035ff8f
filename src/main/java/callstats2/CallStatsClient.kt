package callstats2

import io.ktor.client.HttpClient
import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.json.Json

/**
 * Base class for the call stats services: holds the HttpClient used for requests
 * and a shared Json configuration.
 * */
@OptIn(ExperimentalSerializationApi::class)
open class CallStatsClient() {
    /**
     * Each client instance creates its own HttpClient, so every service object holds a separate
     * client.
     */
    private val httpClient = HttpClient()

    val httpClientInstance: HttpClient
        get() = httpClient

    companion object {

        /**
         * Shared by all subclasses through the companion, so every service encodes and decodes
         * with the same settings.
         */
        val json = Json {
            ignoreUnknownKeys = true
            encodeDefaults = true
            prettyPrint = true
        }

    }
}
