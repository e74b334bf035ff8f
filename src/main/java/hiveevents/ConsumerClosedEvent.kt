package hiveevents

import app.hive.HiveConsumer

/**
 * A consumer that closed; transportClosed tells that it closed with its transport.
 */
internal class ConsumerClosedEvent(
    val transportClosed: Boolean,
    val consumer: HiveConsumer,
)
