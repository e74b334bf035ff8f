package hiveevents

/**
 * Told of the producers and consumers that close.
 */
internal interface MediaCallbacks {
    fun onConsumerClosed(event: ConsumerClosedEvent)

    fun onProducerClosed(event: ProducerClosedEvent)
}
