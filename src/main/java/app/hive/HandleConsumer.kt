/*
 * Returns true only for events named close; every other event name yields false.
 */
package app.hive

class HandleConsumer {
    suspend operator fun invoke(event: HiveEvent) = event.eventName == "close"
}
