/*
 * Enumerates three connection roles and maps their lowercase names; parse throws
 * IllegalArgumentException for unknown names.
 */
package io.evbenor.media

enum class ConnectionRole {
  active, passive, so;

  companion object {

    val nameToRole = mapOf("active" to active, "passive" to passive, "so" to so)

    private val roleToName = mapOf(active to "active", passive to "passive", so to "so")

    infix fun parse(i: String): ConnectionRole = requireNotNull(nameToRole[i])
  }
}
