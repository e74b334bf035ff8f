/*
 * Serializable enum listing the waiting-room modes.
 */
package io.evbenor.core.network.models

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonNames

@Serializable
public enum class WaitingRoomType {
    SKIP,
    ON_ACCEPT,
    SKIP_ON_ACCEPT,
     /**
      * When decoding JSON, this constant also matches either listed alias.
      */
     @JsonNames("SKIP_ON_PRIVILEGED_USER_ENTRY", "ON_PRIVILEGED_USER_ENTRY")
    ON_PRIVILEGED_USER_ENTRY,
}
