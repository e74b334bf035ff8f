/*
 * Groups the data points, client configuration and SDK identifiers that travel together as one
 * batch.
 */
package analytics.batch

import records.DataPoint

internal class BatchPayload(
    val dataPoints: List<DataPoint>,
    val batchMeta: ClientConfig,
    val sdkIdentifiers: SdkIdentifiers
)
