/*
 * Serializable theme container holding an optional grid theme, which defaults to null when absent.
 */
package io.evbenor.core.network.models

import kotlinx.serialization.Serializable

@Serializable
data class UserPresetThemeModel(
    var grid: UserPresetGridTheme? = null
)
