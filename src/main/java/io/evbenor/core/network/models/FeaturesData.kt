/*
 * Serializable feature payload with one wrapper and a list of wrappers; the list can also be read
 * from the JSON key "lr2".
 */
package io.evbenor.core.network.models

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonNames

@Serializable
data class FeaturesData(
    @JsonNames("logrocket")
    val logrocket: FeaturesOrganizationModelWrapper?,
    @JsonNames("lr2")
    val newCallstatsOrganization: List<FeaturesOrganizationModelWrapper>?,
)
