package callstats

/**
 * Outbound-rtp stat ids of one producer.
 */
data class ProducerStreamIds(val videoIds: MutableList<String>, val audioIds: MutableList<String>)
