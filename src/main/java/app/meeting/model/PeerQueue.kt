/*
 * Orders peers in a PeerOrderList, parks some ids in an insertion-ordered pending set, and
 * publishes the ordering's last peer through topPeer; applyAction decides for each action code
 * which of these to change.
 */
package app.meeting.model

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

class PeerQueue {
    private val queue = PeerOrderList()
    private val pendingPeerIds = LinkedHashSet<String>()

    private val _topPeer: MutableStateFlow<String?> = MutableStateFlow(null)

    val topPeer: StateFlow<String?> = _topPeer

    private fun removePending(peerId: String) {
        pendingPeerIds.remove(peerId)
    }

    private fun publishTop(peerId: String?) {
        _topPeer.value = peerId
    }

    /**
     * A negative action parks the id and returns 0. A pending id with 246267631 is unparked and
     * returns -1; with a positive action it is unparked and then inserted. 229490415 removes the
     * peer and returns -1. Every other case inserts and republishes topPeer unless insertPeer
     * returns -1.
     */
    fun applyAction(peerId: String, action: Int): Int {
        when {
            action < 0 -> {
                pendingPeerIds.add(peerId)
                return 0
            }
            pendingPeerIds.contains(peerId) && action != 229490415 && (action > 0 || action == 246267631) -> {
                removePending(peerId)
                if (action == 246267631) {
                    return -1
                }
            }
            action == 229490415 -> {
                removePeer(peerId)
                return -1
            }
        }

        val newTop = queue.insertPeer(peerId, action)
        if (newTop != -1) {
            publishTop(queue.last())
        }
        return newTop
    }

    fun removePeer(peerId: String) {
        removePending(peerId)
        queue.removePeer(peerId)
        publishTop(queue.lastOrNull())
    }

    fun getOrder(): List<String> {
        return queue.toList()
    }

    fun getPendingPeerIds(): List<String> {
        return pendingPeerIds.toList()
    }

    fun getCombinedOrder(): List<String> {
        return (getPendingPeerIds() + getOrder()).distinct()
    }
}
