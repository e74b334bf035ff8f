/*
 * Adds default headers to every request from the client it configures, reading the auth token and
 * peer id from the given ApiClient.
 */
package app.evbenor.presign

import app.version.BuildInfo
import io.ktor.client.plugins.DefaultRequest
import io.ktor.client.request.header
import io.ktor.http.ContentType
import io.ktor.http.contentType

internal class DefaultRequestConfig(private val apiClient: ApiClient) :
    (DefaultRequest.DefaultRequestBuilder) -> Unit {
    override fun invoke(request: DefaultRequest.DefaultRequestBuilder) {
        // The token is read each time invoke runs, so the header carries whatever authToken holds
        // at that moment.
        request.header("Authorization", "Bearer ${apiClient.authToken}")
        request.header("dyte-tracing-id", apiClient.peerId)
        request.header("X-Dyte-Mobile-Core-Version", BuildInfo.versionName)
        // Requests default to a JSON body type unless a call overrides it.
        request.contentType(ContentType.Application.Json)
    }
}
