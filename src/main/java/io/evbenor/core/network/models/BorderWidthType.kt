/*
 * Border thickness choices decoded from the lowercase wire names none, thin and fat.
 */
package io.evbenor.core.network.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
enum class BorderWidthType {
    @SerialName("none")
    NONE,

    @SerialName("thin")
    THIN,

    @SerialName("fat")
    FAT,
}
