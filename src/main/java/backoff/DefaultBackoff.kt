package backoff

import kotlin.math.min
import kotlin.random.Random

/**
 * Exponential backoff: initialDelayMillis doubled per attempt up to maxDelayMillis; with jitter
 * the delay is drawn between half and the whole of it.
 */
class DefaultBackoff(
    private val jitter: Boolean,
    private val initialDelayMillis: Long = 1000L,
    private val maxDelayMillis: Long = 30000L,
) : Backoff {
    override var attempts: Int = 0
        private set

    override fun nextDelay(): Long {
        val delay = min(maxDelayMillis, initialDelayMillis shl min(attempts, 20))
        attempts++
        return if (jitter) delay / 2 + Random.nextLong(delay / 2 + 1) else delay
    }

    override fun reset() {
        attempts = 0
    }
}
