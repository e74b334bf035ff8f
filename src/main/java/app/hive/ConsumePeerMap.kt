/*
 * Tests whether an event is named returnConsumePeer; every other name yields false.
 */
package app.hive

class ConsumePeerMap {
    suspend operator fun invoke(it: HiveEvent) = it.eventName == "returnConsumePeer"
}
