/*
 * Serializable holder of a nullable list of organization strings, nested inside each wrapper.
 */
package io.evbenor.core.network.models

import kotlinx.serialization.Serializable

@Serializable
data class FeaturesOrganizationModel(val organization: List<String>?)
