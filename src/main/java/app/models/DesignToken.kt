/*
 * Holds the visual theme tokens (border radius, border width and colour palette) and builds them
 * from either of two preset shapes. The v1 path returns fixed defaults, while the
 * participant-preset path copies the three values straight from the preset's UI design tokens, so
 * only that path reflects preset data. Equality, hashing and the text form all cover the same
 * three fields.
 */
package app.models

import io.evbenor.core.network.models.BorderRadiusType
import io.evbenor.core.network.models.BorderWidthType
import io.evbenor.core.network.models.ParticipantPreset
import io.evbenor.core.network.models.UserPresetDataWrapper
import io.evbenor.core.network.models.UserPresetDesignColors

class DesignToken(
    val borderRadius: BorderRadiusType,
    val borderWidth: BorderWidthType,
    val colors: UserPresetDesignColors,
) {
    companion object Factory {
        // The v1 preset data is not read; fixed default tokens are returned.
        fun fromUserPreset(userPresetData: UserPresetDataWrapper): DesignToken {
            val borderRadius: BorderRadiusType = BorderRadiusType.ROUNDED
            val borderWidth: BorderWidthType = BorderWidthType.THIN
            // Shade keys are strings from "300" to "700", so callers must look shades up by these
            // exact keys; the grey map below uses its own key range from "600" to "1000".
            val primaryShades = mapOf(
                "300" to "#497CFD",
                "400" to "#356EFD",
                "500" to "#2160FD",
                "600" to "#0D51FD",
                "700" to "#0246FD",
            )
            val greyShades = mapOf(
                "600" to "#666666",
                "700" to "#4C4C4C",
                "800" to "#333333",
                "900" to "#1A1A1A",
                "1000" to "#080808",
            )
            // Arguments are positional, so their order must match the UserPresetDesignColors
            // constructor; swapping two hex strings would still compile but give a colour to the
            // wrong role.
            val colors: UserPresetDesignColors = UserPresetDesignColors(
                primaryShades,
                greyShades,
                "#FF2D2D",
                "#FFFFFFFF",
                "#FF111111",
                "#62A504",
                "#1A1A1A",
                "#FFCD07",
            )
            return DesignToken(borderRadius, borderWidth, colors)
        }

        fun fromParticipantPreset(participantPreset: ParticipantPreset): DesignToken {
            return DesignToken(
                participantPreset.ui.designTokens.borderRadius,
                participantPreset.ui.designTokens.borderWidth,
                participantPreset.ui.designTokens.colors,
            )
        }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is DesignToken) return false
        if (borderRadius != other.borderRadius) return false
        if (borderWidth != other.borderWidth) return false
        if (colors != other.colors) return false
        return true
    }

    /**
     * Combines the fields in declaration order with a multiplier of 31, using the same fields that
     * equals compares so that equal tokens hash alike.
     */
    override fun hashCode(): Int {
        var result = borderRadius.hashCode()
        result = 31 * result + borderWidth.hashCode()
        result = 31 * result + colors.hashCode()
        return result
    }

    override fun toString(): String {
        return "DyteDesignToken(borderRadius=$borderRadius, borderWidth=$borderWidth, colors=$colors)"
    }
}
