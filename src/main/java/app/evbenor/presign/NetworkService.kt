/*
 * Declares the backend calls the SDK makes, covering meeting config, participant settings, device
 * id, ICE servers, IP lookup, plugins, and event batch upload and flushing.
 */
package app.evbenor.presign

import app.models.MeetingSessionInfo
import app.models.ParticipantInfo
import dyte.observability.EventBatch
import io.evbenor.core.network.models.IceServersWrapper
import io.evbenor.core.network.models.IpDetailsResponsePayload
import io.evbenor.core.network.models.MultiplePluginResponse
import io.evbenor.core.network.models.PluginAuthResponse

interface NetworkService {
    /**
     * Each call except getClientId suspends, so callers must be inside a coroutine.
     */
    suspend fun fetchConfig(): MeetingSessionInfo
    suspend fun fetchSettings(): ParticipantInfo
    suspend fun fetchDeviceId(): String
    suspend fun fetchIceServers(): IceServersWrapper
    /**
     * This is the only call with a nullable result, so callers must handle a missing IP lookup.
     */
    suspend fun fetchIpDetails(ipAddress: String): IpDetailsResponsePayload?
    suspend fun fetchPlugins(): MultiplePluginResponse
    suspend fun authenticatePlugin(pluginId: String): PluginAuthResponse
    suspend fun sendBatch(eventBatch: EventBatch)
    suspend fun flush()
    suspend fun reportHealth()

    /**
     * Non-suspending, so it cannot wait on the network and must return a value the implementation
     * already holds.
     */
    fun getClientId(): String
}
