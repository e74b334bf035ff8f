/*
 * Sets the socket, whole-request and connect timeouts to 30000 ms, which is 30 seconds each.
 */
package app.evbenor.presign

import io.ktor.client.plugins.HttpTimeout

object TimeoutConfig : (HttpTimeout.HttpTimeoutCapabilityConfiguration) -> Unit {
    override fun invoke(config: HttpTimeout.HttpTimeoutCapabilityConfiguration) {
        config.socketTimeoutMillis = 30000
        config.requestTimeoutMillis = 30000
        config.connectTimeoutMillis = 30000
    }
}
