package features

import java.util.UUID
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import testing.PluginHost

/** Polls: create, vote, new polls and vote updates reach the other peer. */
@RunWith(RobolectricTestRunner::class)
class PollsTest {
    private val hosts = mutableListOf<PluginHost>()

    @After
    fun release() = hosts.forEach { it.close() }

    /**
     * The poll asked [question] as [peer]'s poll events last showed it, new or in a list: a poll made
     * while the peer's first load of polls (after join) runs comes in that load's list, not as onNewPoll.
     */
    private fun lastView(peer: PluginHost, question: String): Map<*, *>? = peer.events.getValue("pollEvents").toList()
        .flatMap { e -> (e["args"] as Map<*, *>).let { it["pollMessages"] as? List<*> ?: listOfNotNull(it["poll"]) } }
        .lastOrNull { (it as Map<*, *>)["question"] == question } as Map<*, *>?

    private fun counts(peer: PluginHost, question: String) =
        lastView(peer, question)?.let { p -> (p["options"] as List<*>).associate { (it as Map<*, *>)["text"] to it["count"] } }

    /** Creates a poll (its question unique: the room keeps every test's polls) and waits until [other] has it. */
    private fun create(host: PluginHost, other: PluginHost, question: String): Map<*, *> {
        assertTrue(host.call("createPoll", mapOf("question" to question, "options" to listOf("yes", "no"), "anonymous" to false, "hideVotes" to false)).ok)
        assertTrue(other.pumpUntil(20_000) { lastView(other, question) != null })
        return lastView(other, question)!!
    }

    private fun createAndVote(useHive: Boolean) {
        val (host, other) = joinedPeers(useHive, "PollEvents", hosts)
        val question = "Lunch ${UUID.randomUUID()}?"
        val poll = create(host, other, question)
        val yes = (poll["options"] as List<*>).first { (it as Map<*, *>)["text"] == "yes" }
        assertTrue(other.call("votePoll", mapOf("pollMessage" to poll, "pollOption" to yes)).ok)
        assertTrue(host.pumpUntil(20_000) { counts(host, question) == mapOf("yes" to 1, "no" to 0) })
    }

    @Test
    fun aPollIsCreatedAndVotedOverTheRoomNode() = createAndVote(useHive = false)

    @Test
    fun aPollIsCreatedAndVotedOverTheSocketService() = createAndVote(useHive = true)

    /** Each user's vote counts once per poll: a second vote, on another option, leaves the counts. */
    @Test
    fun eachPeerVoteCountsOnce() {
        val (host, other) = joinedPeers(false, "PollEvents", hosts)
        val question = "Tea ${UUID.randomUUID()}?"
        val poll = create(host, other, question)
        val option = { text: String -> (poll["options"] as List<*>).first { (it as Map<*, *>)["text"] == text } }
        host.call("votePoll", mapOf("pollMessage" to poll, "pollOption" to option("yes")))
        other.call("votePoll", mapOf("pollMessage" to poll, "pollOption" to option("yes")))
        other.call("votePoll", mapOf("pollMessage" to poll, "pollOption" to option("no")))
        assertTrue(host.pumpUntil(20_000) { counts(host, question) == mapOf("yes" to 2, "no" to 0) })
        host.pump(2_000)
        assertEquals(mapOf("yes" to 2, "no" to 0), counts(host, question))
    }
}
