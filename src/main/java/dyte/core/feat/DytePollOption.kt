/*
 * Represents one poll answer with its voters and vote count, and converts to and from string-keyed
 * maps whose keys match the property names.
 */
package dyte.core.feat

typealias PollOption = DytePollOption

data class DytePollOption(
    val text: String,
    val votes: List<DytePollVote>,
    val count: Int
) {
    fun toMap(): Map<String, Any> {
        return hashMapOf(
            "text" to text,
            "votes" to votes.map { it.toMap() },
            "count" to count
        )
    }

    companion object {
        /**
         * Each cast is unchecked, so a missing key or a value of the wrong type throws at runtime.
         * The count is taken as given and not recomputed from votes.
         */
        fun fromMap(pollOption: Map<String, Any>): DytePollOption {
            val text = pollOption["text"] as String
            val votes = (pollOption["votes"] as List<Map<String, Any>>).map { DytePollVote.fromMap(it) }
            val count = pollOption["count"] as Int
            return DytePollOption(text, votes, count)
        }
    }
}
