/*
 * Cleans a serialized SQSPacketStructure and posts it to the collector. It removes type keys from
 * each payload entry and from that entry's metaData, and renames the call_join_begin event to
 * call_join. The URL is chosen once per instance from the environment.
 */
package callstats2

import app.auth.Environment
import app.auth.SQSPacketStructure
import io.ktor.client.request.request
import io.ktor.client.request.setBody
import io.ktor.http.HttpMethod
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.MapSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

/**
 * Sends batches of call stats and details to the collector service
 * */
class CollectorApi(
    environment: Environment
): CallStatsClient() {
    /**
     * Any environment other than PRODUCTION goes to the non-prod collector.
     */
    private val url = if (environment == Environment.PRODUCTION) {
        "https://collector.prod.service.example/api/v1/message"
    } else {
        "https://collector.non-prod.service.example/api/v1/message"
    }

    suspend fun sendBatch(packet: SQSPacketStructure) {
        // Encoding to a string and parsing it again gives a JsonElement tree, which is then copied
        // into mutable maps and lists for editing.
        val encodedData = json.encodeToString(SQSPacketStructure.serializer(), packet)
        val jsonElement = json.parseToJsonElement(encodedData)

        // The packet must encode to an object holding a payload object with an entries array, or
        // these casts throw.
        val jsonElementIndexArray = (jsonElement as JsonObject).toMutableMap()
        val payloadMap = (jsonElementIndexArray["payload"] as JsonObject).toMutableMap()

        val entriesMap = payloadMap["entries"]
        val entriesArray = (entriesMap as JsonArray).toMutableList()

        // For example, {"type":"a","event":"call_join_begin","metaData":{"type":"b","n":1}}
        // becomes {"event":"call_join","metaData":{"n":1}}.
        for ((jsonElementIndex, jsonElementValue) in entriesArray.withIndex()) {
            var data = (jsonElementValue as JsonObject).toMutableMap()
            if (data.containsKey("type")) {
                data.remove("type")
            }
            // Every entry must have a metaData object, or this cast throws.
            var metadata = (data["metaData"] as JsonObject).toMutableMap()
            if (metadata.containsKey("type")) {
                metadata.remove("type")
                data["metaData"] = json.encodeToJsonElement(MapSerializer(String.serializer(), JsonElement.serializer()), metadata)
            }
            // A missing or non-primitive event is left unchanged.
            if ((data["event"] as? JsonPrimitive)?.content == "call_join_begin") {
                data["event"] = json.encodeToJsonElement(String.serializer(), "call_join")
            }

            // Replace the entry at this index with the cleaned-up object
            entriesArray[jsonElementIndex] = json.encodeToJsonElement(MapSerializer(String.serializer(), JsonElement.serializer()), data)
        }

        // The edited copies are written back from the inside out: entries into payload, then
        // payload into the root.
        payloadMap["entries"] = json.encodeToJsonElement(ListSerializer(JsonElement.serializer()), entriesArray)

        jsonElementIndexArray["payload"] = json.encodeToJsonElement(MapSerializer(String.serializer(), JsonElement.serializer()), payloadMap)

        // The response is not inspected, so only exceptions thrown by the request reach the
        // caller.
        httpClientInstance.request(urlString = url) {
            setBody(json.encodeToString(MapSerializer(String.serializer(), JsonElement.serializer()), jsonElementIndexArray))
            method = HttpMethod.Post
        }
    }

    companion object {
    }
}
