/*
 * Lists connection lifecycle stages and reports the current one as a single-entry "state" map.
 */
package controllers

enum class ConnectionState {
    NONE,
    STARTING,
    STARTED,
    STOPPING,
    STOPPED,
    ERRORED;

    /**
     * The when covers all six constants, so it needs no else branch.
     */
    fun toMap(): Map<String, String> {
        val state = when (this) {
            NONE -> "none"
            STARTING -> "starting"
            STARTED -> "started"
            STOPPED -> "stopped"
            ERRORED -> "errored"
            STOPPING -> "stopping"
        }
        return hashMapOf("state" to state)
    }

    companion object
}
