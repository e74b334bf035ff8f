/*
 * Turns a participant preset's chat message rules into an app-level model. fromParticipantPreset
 * maps the delete and edit permissions through MessagePermission.fromPresetPermission and copies
 * both cutoff times unchanged. It returns null when the preset has no message section.
 */
package app.models

import io.evbenor.core.network.models.ParticipantChatPreset.ChatMessagePreset
import io.evbenor.core.network.models.ParticipantPreset

data class ChatMessagePermissions(
    val deletePermission: MessagePermission,
    val editPermission: MessagePermission,
    val deleteCutoffTimeSeconds: Long,
    val editCutoffTimeSeconds: Long
) {
    enum class MessagePermission {
        NONE,
        SELF,
        ALL;

        companion object {
            /**
             * Maps each preset constant to the one with the same name; because the when expression
             * is exhaustive, it fails to compile if the preset enum gains a constant.
             */
            internal fun fromPresetPermission(messagePresetPermission: ChatMessagePreset.MessagePermission): MessagePermission {
                return when (messagePresetPermission) {
                    ChatMessagePreset.MessagePermission.NONE -> NONE
                    ChatMessagePreset.MessagePermission.SELF -> SELF
                    ChatMessagePreset.MessagePermission.ALL -> ALL
                }
            }
        }
    }

    companion object {
        internal fun fromParticipantPreset(participantPreset: ParticipantPreset): ChatMessagePermissions? {
            val message = participantPreset.permissions.chat.message
                ?: return null

            // The cutoff values pass through in seconds with no range check, so zero or negative
            // values reach callers as given.
            return ChatMessagePermissions(
                deletePermission = MessagePermission.fromPresetPermission(message.canDelete),
                editPermission = MessagePermission.fromPresetPermission(message.canEdit),
                deleteCutoffTimeSeconds = message.deleteCutoffTimeSeconds,
                editCutoffTimeSeconds = message.editCutoffTimeSeconds
            )
        }
    }
}
