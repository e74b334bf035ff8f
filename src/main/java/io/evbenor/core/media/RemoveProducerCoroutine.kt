/*
 * Closes the stored producer with a null argument, from a coroutine.
 */
package io.evbenor.core.media

import app.hive.HiveProducer

private class RemoveProducerCoroutine(private val producer: HiveProducer) {
    suspend operator fun invoke() {
        producer.close(null)
    }
}
