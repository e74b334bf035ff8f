package backoff

/**
 * Delay policy for reconnect attempts: each nextDelay() counts one attempt.
 */
interface Backoff {
    val attempts: Int
    fun nextDelay(): Long
    fun reset()
}
