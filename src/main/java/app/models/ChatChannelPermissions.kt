/*
 * Turns a participant preset's chat channel rules into an app-level model. fromParticipantPreset
 * reads the preset's channel section and maps its create, delete and update values through
 * ChannelPermission.fromPresetPermission. It copies canReadAll unchanged, and builds no model when
 * the channel section is absent.
 */
package app.models

import io.evbenor.core.network.models.ParticipantChatPreset.ChatChannelPreset
import io.evbenor.core.network.models.ParticipantPreset

data class ChatChannelPermissions(
    val createPermission: ChannelPermission,
    val deletePermission: ChannelPermission,
    val updatePermission: ChannelPermission,
    val canReadAll: Boolean
) {
    enum class ChannelPermission {
        NONE,
        PRIVATE,
        PUBLIC,
        ALL;

        companion object {
            /**
             * Maps each preset constant to the one with the same name; because the when expression
             * is exhaustive, a new preset constant stops this from compiling until it gets a
             * branch.
             */
            internal fun fromPresetPermission(channelPresetPermission: ChatChannelPreset.ChannelPermission): ChannelPermission {
                return when (channelPresetPermission) {
                    ChatChannelPreset.ChannelPermission.NONE -> NONE
                    ChatChannelPreset.ChannelPermission.PRIVATE -> PRIVATE
                    ChatChannelPreset.ChannelPermission.PUBLIC -> PUBLIC
                    ChatChannelPreset.ChannelPermission.ALL -> ALL
                }
            }
        }
    }

    companion object {
        internal fun fromParticipantPreset(participantPreset: ParticipantPreset): ChatChannelPermissions? {
            // A missing channel section returns null rather than a model with default permissions,
            // so callers must handle null.
            val channel = participantPreset.permissions.chat.channel
                ?: return null

            return ChatChannelPermissions(
                createPermission = ChannelPermission.fromPresetPermission(channel.canCreate),
                deletePermission = ChannelPermission.fromPresetPermission(channel.canDelete),
                updatePermission = ChannelPermission.fromPresetPermission(channel.canUpdate),
                canReadAll = channel.canReadAll
            )
        }
    }
}
