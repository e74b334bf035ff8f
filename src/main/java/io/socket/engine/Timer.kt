/*
 * Each schedule call launches its own coroutine on Dispatchers.Default, which waits delayMillis
 * and then runs tick once. All of these coroutines are children of job.
 */
package io.socket.engine

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

internal class Timer(
    private var delayMillis: Long,
    private var tick: () -> Unit
) : CoroutineScope {
    private var job: Job = Job()

    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Default + job

    /**
     * Cancelling job stops every pending tick. Because job is never replaced, later schedule calls
     * start already cancelled and never tick.
     */
    fun cancel() {
        job.cancel()
    }

    fun schedule() = launch {
        delay(delayMillis)
        tick()
    }
}
