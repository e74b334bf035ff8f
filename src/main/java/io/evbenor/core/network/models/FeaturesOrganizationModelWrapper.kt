/*
 * Pairs organization data, which can also be read from the key "if", with a config that is null
 * when absent.
 */
package io.evbenor.core.network.models

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonNames

@Serializable
data class FeaturesOrganizationModelWrapper(
    @JsonNames("if")
    val wrapper: FeaturesOrganizationModel?,
    @JsonNames("config")
    val config: String? = null,
)
