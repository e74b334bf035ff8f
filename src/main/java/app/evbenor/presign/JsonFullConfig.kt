package app.evbenor.presign

import kotlinx.serialization.json.JsonBuilder

/**
 * Being a function object, it can be passed directly as a Json builderAction.
 */
object JsonFullConfig : (JsonBuilder) -> Unit {
    override fun invoke(builder: JsonBuilder) {
        builder.encodeDefaults = true
        builder.isLenient = true
        builder.ignoreUnknownKeys = true
    }
}
