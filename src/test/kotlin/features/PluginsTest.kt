/*
 * Tests the plug-in's plugin features with v2 hosts over each room kind, always using the room's
 * first plugin. One scenario activates and deactivates the plugin and checks the waiting and
 * active lists on both peers. The other opens each peer's plugin web view through the platform
 * view factory and posts messages as the page's script would. It checks that they reach the other
 * peer's page, the host's pluginEvents, and the sender's own page.
 */
package features

import android.webkit.WebView
import android.widget.FrameLayout
import flutterplugin.MeetingPlugin
import flutterplugin.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import testing.MeetingHarness
import testing.PluginHost

/**
 * Plug-ins: list all and active, activate and deactivate one, the other peer sees it;
 * messages between a plugin's web view and the room.
 */
@RunWith(RobolectricTestRunner::class)
class PluginsTest {
    private val hosts = mutableListOf<PluginHost>()

    @After
    fun release() = hosts.forEach { it.close() }

    /**
     * Reads the id of each map in a list reply, keeping their order.
     */
    private fun ids(reply: PluginHost.Reply) = (reply.value as List<*>).map { (it as Map<*, *>)["id"] }

    private fun activateDeactivate(useHive: Boolean) {
        val (host, other) = joinedPeers(useHive, "PluginEvents", hosts, v2 = true)
        // toString of a JSON string keeps its quotes, so they are trimmed to get the bare id.
        val id = MeetingHarness.data.plugins.first()["id"].toString().trim('"')
        // Before activation the plugin is only waiting, and the active list is empty.
        assertTrue(host.pumpUntil(10_000) { ids(host.call("getWaitingPluginMaps")) == listOf(id) })
        assertEquals(emptyList<Any>(), ids(host.call("getPluginMaps")))
        assertTrue(host.call("enablePlugin", mapOf("id" to id)).ok)
        assertNotNull(other.awaitEvent("pluginEvents", "onPluginActivated"))
        // The host disables only a plugin it holds as active.
        assertTrue(other.pumpUntil(10_000) { ids(other.call("getPluginMaps")) == listOf(id) && ids(host.call("getPluginMaps")) == listOf(id) })
        assertTrue(host.call("disablePlugin", mapOf("id" to id)).ok)
        assertNotNull(other.awaitEvent("pluginEvents", "onPluginDeactivated"))
        assertTrue(other.pumpUntil(10_000) { ids(other.call("getPluginMaps")).isEmpty() })
    }

    @Test
    fun aPluginIsActivatedAndDeactivatedForEveryPeerOverTheRoomNode() = activateDeactivate(useHive = false)

    @Test
    fun aPluginIsActivatedAndDeactivatedForEveryPeerOverTheSocketService() = activateDeactivate(useHive = true)

    /** The plugin's web view, in the view the plug-in's platform view factory makes for [id]. */
    private fun webView(host: PluginHost, id: String) = host.registry.getFactory(MeetingPlugin.PLUGIN_VIEW)!!
        .create(host.activity, 1, mapOf("id" to id)).getView()!!.findViewById<FrameLayout>(R.id.plugin_view)!!.getChildAt(0) as WebView

    /** The page posts [message] as its script does, through the bridge the web view was given. */
    private fun post(view: WebView, message: String) = shadowOf(view).getJavascriptInterface("WebViewInterface").let {
        // The object is the one registered as "WebViewInterface". Its postMessage is called by
        // reflection with the raw JSON text, as the page would call it.
        it.javaClass.getMethod("postMessage", String::class.java).apply { isAccessible = true }.invoke(it, message)
    }

    private fun messages(useHive: Boolean) {
        val (host, other) = joinedPeers(useHive, "PluginEvents", hosts, v2 = true)
        val id = MeetingHarness.data.plugins.first()["id"].toString().trim('"')
        assertTrue(host.pumpUntil(10_000) { ids(host.call("getWaitingPluginMaps")) == listOf(id) })
        assertTrue(host.call("enablePlugin", mapOf("id" to id)).ok)
        assertTrue(other.pumpUntil(10_000) { ids(other.call("getPluginMaps")) == listOf(id) && ids(host.call("getPluginMaps")) == listOf(id) })
        val (mine, theirs) = webView(host, id) to webView(other, id)
        // nanoTime makes the note unique, so text left in the other page from earlier cannot
        // satisfy the check.
        val note = "note-${System.nanoTime()}"
        // A pluginEvent's data must show up in JavaScript evaluated in the other peer's web view.
        post(mine, """{"type":"pluginEvent","payload":{"data":{"note":"$note"}}}""")
        assertTrue(other.pumpUntil(10_000) { shadowOf(theirs).lastEvaluatedJavascript.orEmpty().contains(note) })
        // A pluginEventToParent goes to the host app as onPluginMessage, carrying the eventName
        // sent.
        post(mine, """{"type":"pluginEventToParent","payload":{"eventName":"$note","data":{"a":1}}}""")
        assertEquals(note, (host.awaitEvent("pluginEvents", "onPluginMessage")?.get("args") as Map<*, *>)["eventName"])
        // A getPeerInfo request is answered into the sender's own web view with the request type
        // and the peer's displayName.
        post(mine, """{"type":"getPeerInfo","payload":{}}""")
        assertTrue(host.pumpUntil(10_000) { shadowOf(mine).lastEvaluatedJavascript.orEmpty().let { "websocket/get-peer-info" in it && "displayName" in it } })
        // Deactivating at the end leaves both peers with no active plugin.
        assertTrue(host.call("disablePlugin", mapOf("id" to id)).ok)
        assertTrue(other.pumpUntil(10_000) { ids(other.call("getPluginMaps")).isEmpty() })
    }

    @Test
    fun aPluginsWebViewExchangesMessagesWithTheRoomOverTheRoomNode() = messages(useHive = false)

    @Test
    fun aPluginsWebViewExchangesMessagesWithTheRoomOverTheSocketService() = messages(useHive = true)
}
