/*
 * Lists livestream lifecycle phases and converts each one to a single-entry map.
 */
package controllers

enum class LivestreamState {
  IDLE,
  STARTING,
  RECORDING,
  PAUSED,
  STOPPING;

  fun toStateMap(): Map<String, String> {
    // The when is exhaustive, so adding a constant forces a new mapping.
    val state = when (this) {
      IDLE -> "idle"
      STARTING -> "starting"
      RECORDING -> "recording"
      PAUSED -> "paused"
      STOPPING -> "stopping"
    }
    val map = HashMap<String, String>()
    map["state"] = state
    return map
  }

  companion object
}
