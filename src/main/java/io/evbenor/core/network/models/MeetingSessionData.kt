package io.evbenor.core.network.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonNames

/**
 * Either room-node key spelling is accepted, and use_hive_media also as useHiveMedia (the v1
 * query's key); a missing one gives false, and an explicit null stays null.
 */
@Serializable
internal data class MeetingSessionData(
  val title: String? = null,
  @JsonNames("room_node_link", "roomNodeLink") val roomNodeLink: String? = null,
  @SerialName("use_hive_media") @JsonNames("useHiveMedia") val useHive: Boolean? = false
)
