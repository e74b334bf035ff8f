/*
 * Records whether a participant may send private chat messages at all and whether text and files
 * are allowed. The v1 factory requires the permissions object and then defaults each flag to false
 * when chat or its private properties are missing. fromPreset copies the preset's private chat
 * flags directly. canSend is private, while the text and file flags are public properties.
 */
package app.models

import io.evbenor.core.network.models.ParticipantPreset
import io.evbenor.core.network.models.UserPresetDataWrapper

class PrivateChatPermissions(
    private val canSend: Boolean,
    val canSendText: Boolean,
    val canSendFiles: Boolean,
) {
    /**
     * All three flags, including the private canSend, take part in equality and hashing.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is PrivateChatPermissions) return false

        if (canSend != other.canSend) return false
        if (canSendText != other.canSendText) return false
        return canSendFiles == other.canSendFiles
    }

    override fun hashCode(): Int {
        var result = canSend.hashCode()
        result = 31 * result + canSendText.hashCode()
        result = 31 * result + canSendFiles.hashCode()
        return result
    }

    override fun toString(): String {
        return "PrivateChatPermissions(canSend=$canSend, canSendText=$canSendText, canSendFiles=$canSendFiles)"
    }

    companion object Factory {
        fun fromV1(userPresetData: UserPresetDataWrapper): PrivateChatPermissions {
            // A permissions object with no chat section yields canSend, canSendText and
            // canSendFiles all false.
            if (userPresetData.data?.preset?.permissions != null) {
                return PrivateChatPermissions(
                    userPresetData.data.preset.permissions.chat?.chatPrivateProps?.canSend ?: false,
                    userPresetData.data.preset.permissions.chat?.chatPrivateProps?.text ?: false,
                    userPresetData.data.preset.permissions.chat?.chatPrivateProps?.files ?: false,
                )
            }
            // Reached when data, preset or permissions is null.
            throw IllegalArgumentException("not sufficent data to build chat permissions from v1 api")
        }

        fun fromPreset(participantPreset: ParticipantPreset): PrivateChatPermissions {
            // The preset's private chat section maps text to canSendText and files to
            // canSendFiles.
            return PrivateChatPermissions(
                participantPreset.permissions.chat.private.canSend,
                participantPreset.permissions.chat.private.text,
                participantPreset.permissions.chat.private.files,
            )
        }
    }
}
