/*
 * Builds updated kotlinx.serialization arrays and objects by copying the receiver into a mutable
 * list or map, changing that copy, and wrapping it in a new JsonArray or JsonObject.
 */
package app.support

import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

// Each function returns a modified copy; the receiver is left unchanged.

fun JsonArray.appendElement(
    value: JsonElement
): JsonArray {
    val list = this.toMutableList()
    list.add(value)
    return JsonArray(list)
}

fun JsonObject.mergeObjects(
    elem: JsonObject
): JsonObject {
    val map = this.toMutableMap()
    // Keys from elem overwrite equal keys in the receiver, so {"a":1} merged with {"a":2,"b":3}
    // gives {"a":2,"b":3}.
    elem.forEach { (k, v) ->
        map[k] = v
    }
    return JsonObject(map)
}

fun JsonArray.setElementAt(
    i: Int,
    value: JsonElement
): JsonArray {
    val list = this.toMutableList()
    // i must lie in 0 until size; any other index makes the list throw IndexOutOfBoundsException
    // rather than append.
    list[i] = value
    return JsonArray(list)
}

fun JsonObject.putInt(
    key: String,
    value: Int
): JsonObject {
    val map = this.toMutableMap()
    // An existing key keeps its place in the copied map and only gets the new value.
    map[key] = JsonPrimitive(value)
    return JsonObject(map)
}

fun JsonObject.putLong(
    key: String,
    value: Long
): JsonObject {
    val map = this.toMutableMap()
    map[key] = JsonPrimitive(value)
    return JsonObject(map)
}

fun JsonObject.putString(
    key: String,
    value: String
): JsonObject {
    val map = this.toMutableMap()
    map[key] = JsonPrimitive(value)
    return JsonObject(map)
}

fun JsonObject.putElement(
    key: String,
    value: JsonElement
): JsonObject {
    val map = this.toMutableMap()
    map[key] = value
    return JsonObject(map)
}
