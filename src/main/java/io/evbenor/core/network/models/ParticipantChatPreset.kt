/*
 * Kotlinx-serializable model of a participant's chat permissions, made of required public and
 * private presets plus optional channel and message presets, whose nested enums give each
 * permission's scope.
 */
package io.evbenor.core.network.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Decoding fails if public or private is absent, while channel and message fall back to null when
 * missing.
 */
@Serializable
data class ParticipantChatPreset(
    @SerialName("public") val `public`: PublicChatPreset,
    @SerialName("private") val `private`: PrivateChatPreset,
    val channel: ChatChannelPreset? = null,
    val message: ChatMessagePreset? = null
) {

    @Serializable
    data class ChatMessagePreset(
        @SerialName("can_delete") val canDelete: MessagePermission,
        @SerialName("can_edit") val canEdit: MessagePermission,
        @SerialName("delete_cutoff_time_seconds") val deleteCutoffTimeSeconds: Long,
        @SerialName("edit_cutoff_time_seconds") val editCutoffTimeSeconds: Long,
    ) {
        /**
         * Values are encoded by their constant names, for example SELF, since no SerialName
         * overrides them.
         */
        @Serializable
        enum class MessagePermission {
            NONE,
            SELF,
            ALL
        }
    }

    @Serializable
    data class ChatChannelPreset(
        @SerialName("can_create") val canCreate: ChannelPermission,
        @SerialName("can_delete") val canDelete: ChannelPermission,
        @SerialName("can_update") val canUpdate: ChannelPermission,
        @SerialName("can_read_all") val canReadAll: Boolean
    ) {

        /**
         * These constants are likewise read and written by name, so renaming one changes the
         * expected JSON.
         */
        @Serializable
        enum class ChannelPermission {
            NONE,
            PRIVATE,
            PUBLIC,
            ALL
        }
    }
}
