/*
 * Holds the ping and response timeouts in milliseconds, the reconnect attempt cap and three
 * behaviour switches.
 */
package socket3

data class SockratesConfiguration(
    val pingTimeoutInMillis: Long = 30000L,
    val responseTimeoutInMillis: Long = 20000L,
    val maxReconnectionAttempts: Int = 10,
    val disconnectOnPingTimeout: Boolean = true,
    val autoReconnect: Boolean = true,
    val retryConnectionOnFailure: Boolean = false,
)
