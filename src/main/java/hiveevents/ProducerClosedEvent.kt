package hiveevents

import app.hive.HiveProducer

/**
 * A producer that closed; transportClosed tells that it closed with its transport.
 */
internal class ProducerClosedEvent(
    val transportClosed: Boolean,
    val producer: HiveProducer,
)
