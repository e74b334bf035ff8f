package callstats

/**
 * Inbound-rtp stat ids of one consumer.
 */
data class ConsumerStreamIds(val videoIds: MutableList<String>, val audioIds: MutableList<String>)
