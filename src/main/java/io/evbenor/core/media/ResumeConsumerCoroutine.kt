package io.evbenor.core.media

import app.hive.HiveConsumer

/**
 * Invoking it resumes the held consumer.
 */
private class ResumeConsumerCoroutine(private val consumer: HiveConsumer) {
    suspend operator fun invoke() {
        consumer.resume()
    }
}
