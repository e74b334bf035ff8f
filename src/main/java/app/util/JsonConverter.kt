/*
 * Converts JSON trees to and from UTF-8 ByteStrings and turns a tree into plain Kotlin values:
 * null, Boolean, numbers, String, List and Map. jsonToObject picks a branch by element kind and
 * recurses through arrayToList and objectToMap, so nesting is kept all the way down.
 */
package app.util

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.doubleOrNull
import kotlinx.serialization.json.floatOrNull
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.long
import kotlinx.serialization.json.longOrNull
import okio.ByteString
import okio.ByteString.Companion.encodeUtf8

object JsonConverter {
    /**
     * Decodes the bytes as UTF-8 text and parses them into a tree, and invalid JSON makes the
     * parse throw.
     */
    fun Json.decodeFromByteString(byteString: ByteString) : JsonElement {
        return this.parseToJsonElement(byteString.utf8())
    }

    fun jsonToObject(jsonElement: JsonElement) : Any? {
        return when (jsonElement) {
            is JsonNull -> null
            is JsonPrimitive -> jsonElement.primitiveToValue()
            is JsonObject -> jsonElement.objectToMap()
            is JsonArray -> jsonElement.arrayToList()
        }
    }

    /**
     * This is the inverse of decodeFromByteString: it writes the tree as JSON text using this Json
     * instance's settings, then encodes that text as UTF-8.
     */
    fun Json.toByteString(jsonElement: JsonElement): ByteString {
        return this.encodeToString<JsonElement>(JsonElement.serializer(), jsonElement).encodeUtf8()
    }

    /**
     * A quoted value always stays a String, so "5" and "true" come back as text, not as a number
     * or Boolean.
     */
    fun JsonPrimitive.primitiveToValue(): Any? {
        if (this.isString) {
            return content
        } else {
            // Order decides the type: 5 becomes Int, 1.5 Double, and integers beyond Int range
            // become Long.
            return booleanOrNull ?: intOrNull ?: longOrNull ?: doubleOrNull ?: floatOrNull ?:
            try { long.toULong() } catch (e: NumberFormatException) { null }
        }
    }

    fun JsonArray.arrayToList(): List<Any?> {
        return this.map(JsonConverter::jsonToObject)
    }

    /**
     * Keeps every key and converts only the values, so each nested object becomes a nested Map.
     */
    fun JsonObject.objectToMap(): Map<String, Any?> {
        return this.mapValues { jsonToObject(it.value) }
    }
}
