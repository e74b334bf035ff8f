/*
 * Decodes poll permission flags from snake_case JSON keys through kotlinx.serialization; a key
 * missing from the payload leaves its flag null.
 */
package io.evbenor.core.network.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class UserPresetPollsPermissions(
    @SerialName(value = "can_create")
    val canCreate: Boolean? = null,
    @SerialName(value = "can_vote")
    val canVote: Boolean? = null,
    @SerialName(value = "can_view")
    val canView: Boolean? = null
)
