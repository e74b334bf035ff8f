/*
 * Backs Kotlin's Random API with ThreadLocalRandom. The suppression lets this file extend
 * AbstractPlatformRandom, which is internal to the Kotlin standard library.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package threadlocalrandom

import java.util.concurrent.ThreadLocalRandom
import kotlin.random.AbstractPlatformRandom

// Every call goes to the calling thread's own ThreadLocalRandom.
internal class ThreadLocalRandomSource : AbstractPlatformRandom() {
    override val impl: java.util.Random get() = ThreadLocalRandom.current()

    /**
     * Ranges are half-open, and ThreadLocalRandom throws IllegalArgumentException unless from is
     * below until.
     */
    override fun nextInt(from: Int, until: Int): Int = ThreadLocalRandom.current().nextInt(from, until)

    override fun nextLong(until: Long): Long = ThreadLocalRandom.current().nextLong(until)

    override fun nextLong(from: Long, until: Long): Long = ThreadLocalRandom.current().nextLong(from, until)
}
