/*
 * Exercises chat through PluginHost peers sharing one room; each scenario runs over the room node
 * (useHive false) and the socket service. Peers join through joinedPeers or joined, which add the
 * chat listener and wait for the join. Receive checks count a peer's chatEvents before acting and
 * match only later entries, so older messages cannot satisfy them. The last test reaches the
 * meeting's chat controller by reflection to call sendText directly and reads the error codes of
 * its failures.
 */
package features

import app.util2.DyteMobileClient
import app.util2.Result
import app.util2.SdkError
import app.util2.SdkErrorCode
import kotlin.reflect.full.callSuspend
import kotlin.reflect.jvm.isAccessible
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import testing.MeetingHarness
import testing.PluginHost

/** Chat through the plug-in's method channel, on both kinds of room. */
@RunWith(RobolectricTestRunner::class)
class ChatTest {
    private val hosts = mutableListOf<PluginHost>()

    @After
    fun release() = hosts.forEach { it.close() }

    /**
     * Waits for the first onNewChatMessage at or after index from and takes args.message from it.
     * The !! fails the test if none arrives in time.
     */
    private fun message(peer: PluginHost, from: Int = 0): Map<*, *> =
        (peer.awaitEvent("chatEvents", "onNewChatMessage", from = from)!!["args"] as Map<*, *>)["message"] as Map<*, *>

    private fun sendAndReceive(useHive: Boolean) {
        val (host, other) = joinedPeers(useHive, "ChatEvents", hosts)
        // Counting first means only chat events after this send are matched.
        val before = other.names("chatEvents").size
        assertTrue(host.call("sendChatMessage", mapOf("text" to "hello")).ok)
        val received = message(other, before)
        assertEquals("hello", received["message"])
        assertEquals("text", received["type"])
    }

    @Test
    fun aTextMessageReachesTheOtherPeerOverTheRoomNode() = sendAndReceive(useHive = false)

    @Test
    fun aTextMessageReachesTheOtherPeerOverTheSocketService() = sendAndReceive(useHive = true)

    private fun history(useHive: Boolean) {
        val room = MeetingHarness.room(useHive)
        // The host joins and sends before the late peer exists. The late peer must then find that
        // message in an onChatUpdates list within 20 s.
        val host = joined(room, true, "ChatEvents", hosts)
        host.call("sendChatMessage", mapOf("text" to "before you came"))
        assertNotNull(host.awaitEvent("chatEvents", "onNewChatMessage"))
        val late = joined(room, false, "ChatEvents", hosts)
        assertTrue(late.pumpUntil(20_000) {
            late.events.getValue("chatEvents").toList().any { e ->
                e["name"] == "onChatUpdates" && ((e["args"] as Map<*, *>)["messages"] as List<*>).any { (it as Map<*, *>)["message"] == "before you came" }
            }
        })
    }

    @Test
    fun theHistoryLoadsOnJoinOverTheSocketService() = history(useHive = true)

    @Test
    fun theHistoryLoadsOnJoinOverTheRoomNode() = history(useHive = false)

    /** A file and an image are uploaded, then their messages carry the link the upload gave. */
    private fun sendFileAndImage(useHive: Boolean) {
        val (host, other) = joinedPeers(useHive, "ChatEvents", hosts)
        val file = java.io.File.createTempFile("notes", ".txt").apply { writeText("agenda") }
        // Each method in turn sends the same temp file. The other peer must receive a message of
        // type "file" and then "image", each with a url containing "/uploads/".
        for ((method, type) in listOf("saveFile" to "file", "deleteFile" to "image")) {
            val before = other.names("chatEvents").size
            assertTrue(host.call(method, mapOf("path" to file.path, "text" to "")).ok)
            val received = message(other, before)
            assertEquals(type, received["type"])
            val link = received["url"] as String
            // The link doubles as the assertion message, so a failure shows the URL received.
            assertTrue(link, link.contains("/uploads/"))
        }
    }

    @Test
    fun aFileAndAnImageReachTheOtherPeerOverTheRoomNode() = sendFileAndImage(useHive = false)

    @Test
    fun aFileAndAnImageReachTheOtherPeerOverTheSocketService() = sendFileAndImage(useHive = true)

    /** The chat of [peer]'s meeting: the controller behind the plug-in's facade. */
    private fun chatOf(peer: PluginHost): Any {
        // getDeclaredField looks only at fields declared on the object's own runtime class, not
        // inherited ones.
        fun Any.field(name: String): Any = javaClass.getDeclaredField(name).apply { isAccessible = true }.get(this)
        // Follows plugin, then facade, then client, which must be a DyteMobileClient, then its
        // chat, then chatController.
        return ((peer.plugin.field("facade").field("client") as DyteMobileClient).chat).field("chatController")
    }

    private fun sendText(peer: PluginHost, text: String): Any? = runBlocking {
        // Finds the first member named sendText, makes it accessible, and calls it as a suspend
        // function with the text and an empty list. runBlocking waits for its Result.
        chatOf(peer)::class.members.first { it.name == "sendText" }.apply { isAccessible = true }.callSuspend(chatOf(peer), text, emptyList<String>())
    }

    /** A blank message and a participant whose preset has no chat are refused with the codes the chat names. */
    @Test
    fun aBlankMessageOrASenderWithoutChatPermissionIsRefused() {
        val room = MeetingHarness.room(useHive = true)
        val member = joined(room, false, "ChatEvents", hosts)
        // The guest is a participant whose preset has a waiting room. It is initialised but not
        // joined, and the test expects it to lack chat permission.
        val guest = MeetingHarness.initialised(room, room.participants.first { MeetingHarness.data.preset(it.preset).waitingRoom }).also { hosts += it }
        // Whitespace-only text counts as empty. A success result fails the Result.Failure cast,
        // and with it the test.
        assertEquals(SdkErrorCode.Chat_Message_Empty.code, ((sendText(member, "  ") as Result.Failure<*>).value as SdkError).code)
        assertEquals(SdkErrorCode.Chat_Permission_Denied.code, ((sendText(guest, "hi") as Result.Failure<*>).value as SdkError).code)
    }
}
