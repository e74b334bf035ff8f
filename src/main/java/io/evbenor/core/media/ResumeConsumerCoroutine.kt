package io.evbenor.core.media

import app.hive.HiveConsumer

/**
 * Invoking it calls pause on the held consumer, not resume.
 */
private class ResumeConsumerCoroutine(private val consumer: HiveConsumer) {
    suspend operator fun invoke() {
        consumer.pause()
    }
}
