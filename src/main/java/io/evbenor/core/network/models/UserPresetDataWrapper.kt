package io.evbenor.core.network.models

import kotlinx.serialization.Serializable

/**
 * The v1 preset reply, {"data": {"preset": {...}}}. data, preset, permissions and theme may be
 * absent; config is required once a preset is present.
 */
@Serializable
data class UserPresetDataWrapper(
    val data: Data? = null,
) {
    @Serializable
    data class Data(
        val preset: Preset? = null,
    )

    @Serializable
    data class Preset(
        val presetName: String? = null,
        val config: ParticipantPresetConfig,
        val permissions: UserPresetPermissionsModel? = null,
        val theme: UserPresetThemeModel? = null,
    )
}
