/*
 * Pairs a peer id with its priority, equal to another only when both fields match, with hashCode
 * built from the same two fields so that equal instances hash alike.
 */
package app.meeting.model

class PeerPriority(private val peerId: String, private val priority: Int) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is PeerPriority) return false

        if (peerId != other.peerId) return false
        if (priority != other.priority) return false

        return true
    }

    override fun hashCode(): Int {
        var result = peerId.hashCode()
        result = 31 * result + priority
        return result
    }

    override fun toString(): String {
        return "PeerPriorityObject(peerId=$peerId, priority=$priority)"
    }


}
