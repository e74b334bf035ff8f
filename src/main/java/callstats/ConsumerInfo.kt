package callstats

/**
 * The token and peer id a registered consumer is reported with.
 */
data class ConsumerInfo(val token: String?, val peerId: String?)
