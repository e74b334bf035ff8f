/*
 * Sets out a web view that hosts a plugin page, loads its URL, and trades JSON messages with it
 * through a listener.
 */
package app.media2

import android.webkit.WebView
import dyte.core.feat.DytePlugin
import kotlinx.serialization.json.JsonObject

interface PluginWebView {
    fun sendMessage(payload: JsonObject)

    val webView: WebView

    fun setPlugin(dytePlugin: DytePlugin)

    fun setListener(listener: Listener)

    fun clearListener()

    fun loadUrl(urlPath: String)
}
