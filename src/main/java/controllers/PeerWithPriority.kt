/*
 * Pairs a peer id with an integer priority, compared by value as a data class.
 */
package controllers

internal data class PeerWithPriority(
    val peerId: String,
    val priority: Int,
)
