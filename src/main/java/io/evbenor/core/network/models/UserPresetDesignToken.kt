/*
 * Bundles a preset's border, spacing, theme and nested color palette, all decoded together from
 * one JSON object.
 */
package io.evbenor.core.network.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * BorderRadiusType and BorderWidthType must also be serializable for this class to compile.
 */
@Serializable
data class UserPresetDesignToken(
    @SerialName("border_radius")
    val borderRadius: BorderRadiusType,
    @SerialName("border_width")
    val borderWidth: BorderWidthType,
    @SerialName("spacing_base")
    val spacingBase: Int,
    val theme: String,
    val colors: UserPresetDesignColors,
)
