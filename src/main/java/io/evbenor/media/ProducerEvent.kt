package io.evbenor.media

/** An event of a Producer, such as "@close" with its "reason". */
class ProducerEvent(val name: String, val map: Map<String, Any>)
