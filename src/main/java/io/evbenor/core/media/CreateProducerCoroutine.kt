/*
 * Holds a media type, producer and stop callback, then passes them to DyteHive.handleProducer when
 * invoked from a coroutine.
 */
package io.evbenor.core.media

import app.hive.HiveProducer
import app.room2.MediaSourceType

private class CreateProducerCoroutine(
    private val hive: DyteHive,
    private val mediaType: MediaSourceType,
    private val producer: HiveProducer,
    private val onStop: () -> Unit
) {
    suspend operator fun invoke() {
        hive.handleProducer(mediaType, producer, onStop)
    }
}
