package model

import org.json.JSONObject

/**
 * A campaign the push handler holds, found by its name.
 */
class Campaign(
    val name: String,
    val payload: JSONObject,
)
