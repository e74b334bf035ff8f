/*
 * Holds IP lookup details, and each field has a default, so absent keys still decode.
 */
package io.evbenor.core.network.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class IpDetailsResponsePayload(
    val city: String = "",
    val country: String = "",
    val region: String = "",
    @SerialName("loc") val location: String = "",
    val timezone: String = "",
    val ip: String = "",
    val postal: String = "",
)
