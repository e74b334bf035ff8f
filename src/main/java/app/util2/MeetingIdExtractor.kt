/*
 * Reads the meetingId claim from a token whose second dot-separated segment is Base64 JSON, giving
 * null if it is absent or any step fails.
 */
package app.util2

import io.ktor.util.decodeBase64String
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject

object MeetingIdExtractor {
    fun extractMeetingId(authToken: String): String? {
        return try {
            // The token payload is the second dot-separated segment
            val decodedPayload = authToken.split(".")[1].decodeBase64String()
            val json = Json.parseToJsonElement(decodedPayload).jsonObject.toMutableMap()

            if (!json.containsKey("meetingId")) return null
            // toString keeps JSON quotes, so a "abc" value becomes abc after stripping.
            json["meetingId"].toString().replace("\"", "")
        } catch (e: Exception) {
            print("Error: ${e.message}")
            null
        }
    }
}
