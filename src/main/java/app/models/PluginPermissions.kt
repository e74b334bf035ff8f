/*
 * Wraps a participant's plugin rights (canClose, canLaunch, canEditAcl) together with a map of
 * plugin configuration keyed by string. The v1 factory reads each flag from optional nested
 * fields, defaults it to false and leaves the config map empty. fromPreset takes the flags and the
 * map directly from a preset and always sets canEditAcl to false. asMap exposes only canClose and
 * canLaunch, while equality and hashing also include canEditAcl and config.
 */
package app.models

import io.evbenor.core.network.models.ParticipantPreset
import io.evbenor.core.network.models.PluginConfig
import io.evbenor.core.network.models.UserPresetDataWrapper

class PluginPermissions(
    private val canClose: Boolean,
    private val canLaunch: Boolean,
    private val canEditAcl: Boolean,
    private val config: Map<String, PluginConfig>,
) {
    fun getCanClose(): Boolean {
        return canClose
    }

    fun getCanLaunch(): Boolean {
        return canLaunch
    }

    fun getConfig(): Map<String, PluginConfig> {
        return config
    }

    /**
     * The result omits canEditAcl and config; for example, canClose true and canLaunch false
     * yields {canClose=true, canLaunch=false}.
     */
    fun asMap(): Map<String, Any?> {
        return mapOf<String, Any?>(
            "canClose" to canClose,
            "canLaunch" to canLaunch,
        )
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is PluginPermissions) return false

        if (canClose != other.canClose) return false
        if (canLaunch != other.canLaunch) return false
        if (canEditAcl != other.canEditAcl) return false
        return config == other.config
    }

    override fun hashCode(): Int {
        var result = canClose.hashCode()
        result = 31 * result + canLaunch.hashCode()
        result = 31 * result + canEditAcl.hashCode()
        result = 31 * result + config.hashCode()
        return result
    }

    override fun toString(): String {
        return "PluginPermissions(canClose=$canClose, canLaunch=$canLaunch, canEditAcl=$canEditAcl, config=$config)"
    }

    companion object Factory {
        fun fromV1(userPresetData: UserPresetDataWrapper): PluginPermissions {
            // Only the permissions object must exist; if the plugins section inside it is missing,
            // all three flags come out false instead of raising an exception.
            if (userPresetData.data?.preset?.permissions != null) {
                return PluginPermissions(
                    userPresetData.data.preset.permissions.plugins?.canClose ?: false,
                    userPresetData.data.preset.permissions.plugins?.canStart ?: false,
                    userPresetData.data.preset.permissions.plugins?.canEditAcl ?: false,
                    emptyMap(),
                )
            }

            // Reached when data, preset or permissions is null.
            throw IllegalArgumentException("not sufficient data to build plugins permissions from v1 api")
        }

        fun fromPreset(participantPreset: ParticipantPreset): PluginPermissions {
            // The preset's canStart becomes canLaunch here, and canEditAcl is fixed to false on
            // this path whatever the preset contains.
            return PluginPermissions(
                participantPreset.permissions.plugins.canClose,
                participantPreset.permissions.plugins.canStart,
                false,
                participantPreset.permissions.plugins.config,
            )
        }
    }
}
