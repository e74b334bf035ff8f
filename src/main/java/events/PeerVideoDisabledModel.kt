package events

/**
 * A remote peer's camera video is disabled (its video consumer is paused).
 */
data class PeerVideoDisabledModel(val peerId: String)
