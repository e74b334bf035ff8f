/*
 * Builds chat sending permissions from either of two preset sources. fromUserPresetData reads the
 * public chat properties of a wrapped preset, while fromParticipantPreset reads the participant
 * preset's public chat section directly.
 */
package app.models

import io.evbenor.core.network.models.ParticipantPreset
import io.evbenor.core.network.models.UserPresetDataWrapper

data class ChatPermissions(
    val canSend: Boolean,
    val canSendText: Boolean,
    val canSendFiles: Boolean
) {

    /**
     * Produces a key-value view that holds only the text and file flags, keyed by their field
     * names.
     */
    internal fun toMap(): Map<String, Any> {
        return mapOf(
            "canSendText" to canSendText,
            "canSendFiles" to canSendFiles
        )
    }

    companion object {
        fun fromUserPresetData(userPresetData: UserPresetDataWrapper): ChatPermissions {
            // Only a missing data, preset or permissions level rejects the input; once permissions
            // exist, a missing chat or public-props level falls back to false.
            if (
                userPresetData.data?.preset?.permissions != null
            ) {
                val chat = userPresetData.data.preset.permissions.chat

                // For example, permissions present with chat null gives ChatPermissions(false,
                // false, false) instead of an exception.
                val canSend = chat?.chatPublicProps?.canSend ?: false
                val canSendText = chat?.chatPublicProps?.text ?: false
                val canSendFiles = chat?.chatPublicProps?.files ?: false

                return ChatPermissions(
                    canSend, canSendText, canSendFiles
                )
            }
            else{
                throw IllegalArgumentException("not sufficent data to build chat permissions from v1 api")
            }
        }

        internal fun fromParticipantPreset(participantPreset: ParticipantPreset): ChatPermissions {
            // Unlike fromUserPresetData, no null fallbacks apply here; all three flags are copied
            // from the public chat section as given.
            return ChatPermissions(
                canSend = participantPreset.permissions.chat.public.canSend,
                canSendText = participantPreset.permissions.chat.public.text,
                canSendFiles = participantPreset.permissions.chat.public.files
            )
        }
    }
}
