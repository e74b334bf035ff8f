/*
 * Identifies one voter by id and name, and round-trips through a two-key map; fromMap throws if
 * either key is missing or its value is not a String.
 */
package dyte.core.feat

typealias PollVote = DytePollVote

data class DytePollVote(
    val id: String,
    val name: String
) {
    fun toMap(): Map<String, Any> {
        return hashMapOf(
            "id" to id,
            "name" to name
        )
    }

    companion object {
        fun fromMap(vote: Map<String, Any>): DytePollVote {
            val id = vote["id"] as String
            val name = vote["name"] as String
            return DytePollVote(id, name)
        }
    }
}
