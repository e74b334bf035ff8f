package events

/**
 * A remote peer's camera video became enabled (its video consumer runs unpaused).
 */
data class PeerVideoEnabledModel(val peerId: String)
