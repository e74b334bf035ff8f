/*
 * Border corner styles decoded from lowercase wire names through SerialName, so "extra-rounded"
 * maps to EXTRA_ROUNDED.
 */
package io.evbenor.core.network.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
enum class BorderRadiusType {
    @SerialName("rounded")
    ROUNDED,

    @SerialName("sharp")
    SHARP,

    @SerialName("extra-rounded")
    EXTRA_ROUNDED,

    @SerialName("circular")
    CIRCULAR,
}
