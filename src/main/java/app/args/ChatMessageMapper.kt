/*
 * Flattens an ActiveTab into a new mutable map holding its id, its lowercased type name and its
 * userId.
 */
package app.args

import spotlight.ActiveTab

fun ActiveTab.map2(): HashMap<String, Any> {
    val data = HashMap<String, Any>()
    data["id"] = id
    data["type"] = type.name.lowercase()
    data["userId"] = userId

    return data
}
