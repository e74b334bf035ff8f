/*
 * Tests whether a transport event is named returnConsume; any other name yields false.
 */
package app.hive

class ConsumeAnswer {
    suspend operator fun invoke(it: HiveEvent) = it.eventName == "returnConsume"
}
