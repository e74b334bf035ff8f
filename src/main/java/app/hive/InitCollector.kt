/*
 * Feeds the transport's event flow into an EventCollector, suspending until that flow completes.
 */
package app.hive

import kotlinx.coroutines.CoroutineScope

internal class InitCollector(private val transport: HiveTransport) {
    suspend operator fun invoke(scope: CoroutineScope) {
        transport.getTransportEvents().collect(EventCollector(transport))
    }
}
