/*
 * Keeps peer ids in an ordered list, placing each by a 1-based priority, with a map of
 * PeerPriority entries used as the membership check. insertPeer either adds or moves a peer and
 * returns its index. Iteration and toString follow the list order.
 */
package app.meeting.model

class PeerOrderList : Iterable<String> {
    private val peerIds: MutableList<String> = mutableListOf()
    private val peerPriorities: MutableMap<String, PeerPriority> = mutableMapOf()

    fun insertPeer(peerId: String, priority: Int): Int {
        if (!peerPriorities.containsKey(peerId)) {
            // new peer
            peerPriorities[peerId] = PeerPriority(peerId, priority)
            // Priority 1 goes to index 0. Priority 0 or below clamps to the front, and priority 5
            // with two peers listed clamps to index 2, the end.
            peerIds.add((priority - 1).coerceIn(0..peerIds.size), peerId)
            return indexOfPeer(peerId)
        }
        // Moving a peer removes it first, so the recursive call takes the new-peer branch.
        val oldIndex = indexOfPeer(peerId)
        removePeer(peerId)
        val newIndex = insertPeer(peerId, priority)

        // -1 when the index is not changed
        return if (oldIndex != newIndex) {
            newIndex
        } else -1
    }

    fun removePeer(peerId: String) {
        if (peerPriorities.containsKey(peerId)) {
            val index = indexOfPeer(peerId)

            peerPriorities.remove(peerId)
            peerIds.removeAt(index)
        }
    }

    fun indexOfPeer(peerId: String): Int {
        return if (peerPriorities.containsKey(peerId)) {
            peerIds.indexOf(peerId)
        } else {
            -1
        }
    }

    override fun iterator(): Iterator<String> {
        return peerIds.iterator()
    }

    override fun toString(): String {
        return peerIds.toString()
    }
}
