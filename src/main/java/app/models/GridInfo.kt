/*
 * Wraps the page size for the participant grid; two instances are equal when that size matches,
 * and the hash is the size itself.
 */
package app.models

class GridInfo(val maxParticipantsPerPage: Int) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is GridInfo) return false
        return maxParticipantsPerPage == other.maxParticipantsPerPage
    }

    override fun hashCode(): Int {
        return maxParticipantsPerPage
    }

    override fun toString(): String {
        return "GridInfo(maxParticipantsPerPage=$maxParticipantsPerPage)"
    }
}
