/*
 * Describes one producer of a peer; only the paused flag can change after construction.
 */
package controllers

internal data class PeerProducerMeta(
    val producerId: String,
    val kind: String,
    var paused: Boolean,
    val screenShare: Boolean,
    val peerId: String,
)
