package features

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import testing.PluginHost

/** Polls (issue 8): create, vote, new polls and vote updates reach the other peer. */
@RunWith(RobolectricTestRunner::class)
class PollsTest {
    private val hosts = mutableListOf<PluginHost>()

    @After
    fun release() = hosts.forEach { it.close() }

    private fun createAndVote(useHive: Boolean) {
        val (host, other) = joinedPeers(useHive, "PollEvents", hosts)
        assertTrue(host.call("createPoll", mapOf("question" to "Lunch?", "options" to listOf("yes", "no"), "anonymous" to false, "hideVotes" to false)).ok)
        val poll = (other.awaitEvent("pollEvents", "onNewPoll")!!["args"] as Map<*, *>)["poll"] as Map<*, *>
        assertEquals("Lunch?", poll["question"])
        val yes = (poll["options"] as List<*>).first { (it as Map<*, *>)["text"] == "yes" }
        val from = host.names("pollEvents").size
        assertTrue(other.call("votePoll", mapOf("pollMessage" to poll, "pollOption" to yes)).ok)
        assertTrue(host.pumpUntil(20_000) {
            host.events.getValue("pollEvents").toList().drop(from).any { e ->
                val polls = (e["args"] as Map<*, *>)["pollMessages"] as? List<*> ?: listOfNotNull((e["args"] as Map<*, *>)["poll"])
                polls.any { p -> ((p as Map<*, *>)["options"] as List<*>).any { (it as Map<*, *>)["text"] == "yes" && it["count"] == 1 } }
            }
        })
    }

    @Test
    fun aPollIsCreatedAndVotedOverTheRoomNode() = createAndVote(useHive = false)

    @Test
    fun aPollIsCreatedAndVotedOverTheSocketService() = createAndVote(useHive = true)

    /** Each user's vote counts once per poll: a second vote, on another option, leaves the counts. */
    @Test
    fun eachPeerVoteCountsOnce() {
        val (host, other) = joinedPeers(false, "PollEvents", hosts)
        host.call("createPoll", mapOf("question" to "Tea?", "options" to listOf("yes", "no"), "anonymous" to false, "hideVotes" to false))
        val poll = (other.awaitEvent("pollEvents", "onNewPoll")!!["args"] as Map<*, *>)["poll"] as Map<*, *>
        val option = { text: String -> (poll["options"] as List<*>).first { (it as Map<*, *>)["text"] == text } }
        host.call("votePoll", mapOf("pollMessage" to poll, "pollOption" to option("yes")))
        other.call("votePoll", mapOf("pollMessage" to poll, "pollOption" to option("yes")))
        other.call("votePoll", mapOf("pollMessage" to poll, "pollOption" to option("no")))
        val counts = { peer: PluginHost ->
            val last = peer.events.getValue("pollEvents").toList().lastOrNull { it["name"] == "onPollUpdates" }
            val polls = (last?.get("args") as Map<*, *>?)?.get("pollMessages") as List<*>? ?: emptyList<Any>()
            polls.map { it as Map<*, *> }.firstOrNull { it["question"] == "Tea?" }?.let { p -> (p["options"] as List<*>).associate { (it as Map<*, *>)["text"] to it["count"] } }
        }
        assertTrue(host.pumpUntil(20_000) { counts(host) == mapOf("yes" to 2, "no" to 0) })
        host.pump(2_000)
        assertEquals(mapOf("yes" to 2, "no" to 0), counts(host))
    }
}
