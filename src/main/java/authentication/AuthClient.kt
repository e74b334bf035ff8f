package authentication

import app.auth.AuthPayload
import app.auth.Environment
import app.auth.SQSPacketStructure
import callstats2.CollectorApi
import callstats3.CallStatsLogger
import events.EventChunk

/**
 * Keeps the peer id given by authenticate and sends each batch to the collector under it. A batch
 * sent before authenticate throws, and the caller logs it.
 */
class AuthClient(private val logger: CallStatsLogger, env: Environment) : Authenticator {
    private val collectorApi = CollectorApi(env)
    private var peerId: String? = null

    override fun authenticate(authPayload: AuthPayload) {
        peerId = authPayload.getPeerId()
        logger.logStats("Authenticated peer: $peerId")
    }

    override suspend fun sendBatch(batch: EventChunk) {
        val peerId = checkNotNull(peerId) { "sendBatch before authenticate" }
        collectorApi.sendBatch(SQSPacketStructure(batch, peerId))
    }
}
