package app.evbenor.presign

import kotlinx.serialization.json.JsonBuilder

/**
 * Sets only ignoreUnknownKeys, a subset of JsonFullConfig.
 */
object JsonOptionsConfig : (JsonBuilder) -> Unit {
    override fun invoke(builder: JsonBuilder) {
        builder.ignoreUnknownKeys = true
    }
}
