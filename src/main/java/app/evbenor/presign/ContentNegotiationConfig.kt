/*
 * Registers kotlinx JSON with Ktor content negotiation, building the Json instance from
 * JsonFullConfig's settings.
 */
package app.evbenor.presign

import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.serialization.kotlinx.json.json
import kotlinx.serialization.json.Json

object ContentNegotiationConfig : (ContentNegotiation.Config) -> Unit {
    override fun invoke(config: ContentNegotiation.Config) {
        config.json(Json(builderAction = JsonFullConfig))
    }
}
