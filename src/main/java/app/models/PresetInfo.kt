/*
 * Bundles a participant preset: its raw config, its name, the waiting room type, the grid size,
 * the SelfPermissions built from it and the DesignToken for the UI. Both factories hand
 * permissions and UI off to the matching fromV1 or fromPreset counterparts, so an exception in
 * either surfaces from here. Waiting room types are parsed by name with WaitingRoomType.valueOf,
 * which throws IllegalArgumentException for a name that matches no constant. Equality and hashing
 * cover all six fields.
 */
package app.models

import io.evbenor.core.network.models.ParticipantPreset
import io.evbenor.core.network.models.ParticipantPresetConfig
import io.evbenor.core.network.models.UserPresetDataWrapper
import io.evbenor.core.network.models.WaitingRoomType

class PresetInfo(
    val config: ParticipantPresetConfig,
    val name: String,
    private val waitingRoomType: WaitingRoomType,
    val gridInfo: GridInfo,
    val permissions: SelfPermissions,
    val ui: DesignToken,
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is PresetInfo) return false

        if (config != other.config) return false
        if (name != other.name) return false
        if (waitingRoomType != other.waitingRoomType) return false
        if (gridInfo != other.gridInfo) return false
        if (permissions != other.permissions) return false
        return ui == other.ui
    }

    override fun hashCode(): Int {
        var result = config.hashCode()
        result = 31 * result + name.hashCode()
        result = 31 * result + waitingRoomType.hashCode()
        result = 31 * result + gridInfo.hashCode()
        result = 31 * result + permissions.hashCode()
        result = 31 * result + ui.hashCode()
        return result
    }

    override fun toString(): String {
        return "PresetInfo(config=$config, name=$name, waitingRoomType=$waitingRoomType, gridInfo=$gridInfo, permissions=$permissions, ui=$ui)"
    }

    companion object Factory {
        fun fromV1(userPresetData: UserPresetDataWrapper): PresetInfo {
            // Only the preset is checked here; deeper sections are read with safe calls and given
            // fallbacks.
            if (userPresetData.data?.preset != null) {
                val selfPermissions = SelfPermissions.fromV1(userPresetData)
                val config = userPresetData.data.preset.config
                // A missing preset name becomes an empty string instead of failing.
                val name = userPresetData.data.preset.presetName ?: ""
                // When the waiting room type is missing, the fallback name matches no enum
                // constant, so valueOf throws IllegalArgumentException instead of choosing a
                // default.
                val waitingRoomType =
                    WaitingRoomType.valueOf(
                        userPresetData.data.preset.permissions?.waitingRoomType?.name
                            ?: "",
                    )
                // Grid size comes from the theme's multi-grid maxVideoCount and falls back to 6
                // when any link in theme, grid or multi is null; for example, a preset without a
                // theme gets GridInfo(6).
                val gridInfo =
                    GridInfo(
                        userPresetData.data.preset.theme?.grid?.multi?.maxVideoCount
                            ?: 6,
                    )
                val ui = DesignToken.fromUserPreset(userPresetData)
                return PresetInfo(config, name, waitingRoomType, gridInfo, selfPermissions, ui)
            }
            throw IllegalArgumentException("not enough data to build preset info from v1")
        }

        /**
         * Unlike fromV1, this path reads every field without null checks and takes the grid size
         * from the config's mobile stream setting rather than from the theme.
         */
        fun fromPreset(participantPreset: ParticipantPreset): PresetInfo {
            val selfPermissions = SelfPermissions.fromPreset(participantPreset)
            return PresetInfo(
                participantPreset.config,
                participantPreset.name,
                WaitingRoomType.valueOf(participantPreset.permissions.waitingRoomType),
                GridInfo(participantPreset.config.streamsConfig.mobile),
                selfPermissions,
                DesignToken.fromParticipantPreset(participantPreset),
            )
        }
    }
}
