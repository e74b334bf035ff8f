/*
 * Looks up IP and location details as a CallStatsInfo. It tries a GET endpoint first, then a
 * legacy POST endpoint, and returns an empty CallStatsInfo if neither gives a decodable 200 body.
 */
package callstats2

import callstats.CallStatsInfo
import io.ktor.client.request.request
import io.ktor.client.statement.bodyAsText
import io.ktor.http.HttpMethod
import io.ktor.http.HttpStatusCode

class IPApiService() : CallStatsClient() {

    // Fetches IP and location details, falling back to the legacy endpoint
    suspend fun getIpDetails(): CallStatsInfo {
        val response = httpClientInstance.request(urlString = "https://location.service.example") {
            method = HttpMethod.Get
        }
        // A non-200 status or a body that fails to decode moves on to the next endpoint, but
        // exceptions from the request call itself are not caught here.
        if (response.status == HttpStatusCode.OK) {
            try {
                val bodyText = response.bodyAsText()
                return json.decodeFromString(CallStatsInfo.serializer(), bodyText)
            } catch (e: Exception) {
                // Fall through to the legacy endpoint
            }
        }
        val response2 = httpClientInstance.request(urlString = "https://location-legacy.service.example/?token=YOUR_TOKEN") {
            method = HttpMethod.Post
        }
        if (response2.status == HttpStatusCode.OK) {
            try {
                val bodyText = response2.bodyAsText()
                return json.decodeFromString(CallStatsInfo.serializer(), bodyText)
            } catch (e: Exception) {
                // Fall through to empty details
            }
        }
        // This is reached only when both endpoints fail to give a usable body.
        return CallStatsInfo()
    }

    companion object {
    }
}
