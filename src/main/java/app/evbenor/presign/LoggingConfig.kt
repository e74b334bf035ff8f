/*
 * Configures Ktor logging to print full request and response traffic through the simple logger.
 */
package app.evbenor.presign

import io.ktor.client.plugins.logging.LogLevel
import io.ktor.client.plugins.logging.Logger
import io.ktor.client.plugins.logging.Logging
import io.ktor.client.plugins.logging.SIMPLE
import io.ktor.http.HttpHeaders

object LoggingConfig : (Logging.Config) -> Unit {
    override fun invoke(config: Logging.Config) {
        // ALL covers headers and bodies, so JSON payloads end up in the logs as well.
        config.level = LogLevel.ALL
        config.logger = Logger.SIMPLE
        // Keep bearer tokens out of the request logs
        config.sanitizeHeader { header -> header == HttpHeaders.Authorization }
    }
}
