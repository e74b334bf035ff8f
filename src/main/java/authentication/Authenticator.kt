package authentication

import app.auth.AuthPayload
import events.EventChunk

/**
 * Holds the peer's identity and sends event batches on its behalf.
 */
interface Authenticator {
    fun authenticate(authPayload: AuthPayload)
    suspend fun sendBatch(batch: EventChunk)
}
