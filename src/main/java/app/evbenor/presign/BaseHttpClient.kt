/*
 * Provides a Ktor HttpClient, built once per instance, with logging and JSON content negotiation
 * installed from shared config objects.
 */
package app.evbenor.presign

import io.ktor.client.HttpClient
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.client.plugins.logging.Logging
import kotlinx.serialization.json.Json

internal open class BaseHttpClient {
    companion object {
        /**
         * Shared across all instances; it only ignores unknown keys, unlike the fuller JSON setup
         * the client's content negotiation uses.
         */
        val defaultConfig = Json {
            ignoreUnknownKeys = true
        }
    }
    val client: HttpClient = HttpClient {
        install(Logging, LoggingConfig)
        install(ContentNegotiation, ContentNegotiationConfig)
    }
}
