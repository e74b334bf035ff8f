/*
 * Holds three participant flags, each defaulting to false, and turns them into a string-keyed map.
 */
package dyte.core.feat

import java.util.HashMap

public data class ParticipantFlags(
  public val recorder: Boolean = false,
  public val hiddenParticipant: Boolean = false,
  public val webinarHiddenParticipant: Boolean = false
) {

  /**
   * Builds a new HashMap on each call, keyed by the property names.
   */
  public fun toMap(): Map<String, Any> {
    val map: MutableMap<String, Any> = HashMap()
    map["recorder"] = recorder
    map["hiddenParticipant"] = hiddenParticipant
    return map
  }
}
