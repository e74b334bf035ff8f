/*
 * Holds one poll's question, settings, options and voter list, and flattens them into a
 * string-keyed map with each option nested as its own map.
 */
package dyte.core.feat

typealias PollMessage = DytePollMessage

data class DytePollMessage(
    val messageId: String,
    val question: String,
    val anonymous: Boolean,
    val hideVotes: Boolean,
    val createdBy: String,
    val options: List<DytePollOption>,
    val voted: List<String>
) {
    /**
     * Stores messageId under the key "id", while every other field's key matches its property
     * name.
     */
    fun toMap(): Map<String, Any> {
        return hashMapOf(
            "id" to messageId,
            "question" to question,
            "anonymous" to anonymous,
            "hideVotes" to hideVotes,
            "createdBy" to createdBy,
            "options" to options.map { it.toMap() },
            "voted" to voted
        )
    }
}
