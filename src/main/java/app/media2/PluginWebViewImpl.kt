/*
 * Hosts a plugin page in a WebView and passes messages both ways. setPlugin sets up the view: it
 * turns on JavaScript and storage, clears cache and history, and registers a JS interface named
 * WebViewInterface. It also installs a client that, at each page start, replaces
 * window.parent.postMessage so page messages are turned to JSON text, sent to the bridge, parsed,
 * and handed to the listener. Outgoing messages run as window.postMessage inside the page. Calling
 * loadUrl before setPlugin loads the page without the bridge or the injected script.
 */
package app.media2

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.webkit.JavascriptInterface
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import dyte.core.feat.DytePlugin
import io.evbenor.core.DytePluginWebView
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonObject

@SuppressLint("SetJavaScriptEnabled")
internal class PluginWebViewImpl(private val utilsProvider: UtilsProvider) : PluginWebView {
    companion object {
        // Forwards window.parent.postMessage calls from the page to the JS bridge
        private val postMessageScript: String = """
window.parent = {};
window.parent.postMessage = function(message) {
  var formattedJSON = JSON.stringify(message);
  WebViewInterface.postMessage(formattedJSON);
};""".trimIndent()
    }

    /**
     * Built when the object is made and reads platformUtils.activity, so the provider must already
     * be set up.
     */
    private var _webView: DytePluginWebView = DytePluginWebView(utilsProvider.platformUtils.activity as Context)
    private val jsBridge = JsMessageBridge()

    override val webView: WebView
        get() = _webView
    private var fileChooserCallback: ValueCallback<Array<Uri>>? = null

    override fun clearListener() {
        listener = null
        jsBridge.clearListener()
    }

    private fun configureWebView(
        webView: WebView,
    ) {
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        webView.settings.databaseEnabled = true
        webView.settings.mediaPlaybackRequiresUserGesture = false
        webView.clearCache(true)
        webView.clearHistory()
        webView.addJavascriptInterface(jsBridge, "WebViewInterface")
        webView.webViewClient = ScriptInjectingWebViewClient()
        // Returning true tells the WebView the app is handling the file chooser. The callback is
        // stored, and the current listener is closed.
        webView.webChromeClient = object : WebChromeClient() {
            override fun onShowFileChooser(
                webView: WebView?,
                callback: ValueCallback<Array<Uri>>?,
                params: FileChooserParams?
            ): Boolean {
                fileChooserCallback = callback
                listener?.close()
                return true
            }
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun setPlugin(dytePlugin: DytePlugin) {
        _webView.setPlugin(dytePlugin)
        configureWebView(_webView)
    }

    override fun loadUrl(url: String) {
        _webView.loadUrl(url)
    }

    /**
     * The JsonObject's text is JSON, which is also a valid JavaScript object literal, so it is
     * placed straight into the script. The null callback means the script's result is not read.
     */
    override fun sendMessage(payload: JsonObject) {
        webView.evaluateJavascript("""
        window.postMessage($payload);
      """.trimIndent(),
            null
        )
    }

    /**
     * The same listener is held here and in the bridge; setListener and clearListener update both
     * so they stay in step.
     */
    private var listener: Listener? = null
    override fun setListener(listener: Listener) {
        this.listener = listener
        jsBridge.setListener(listener)
    }

    class ScriptInjectingWebViewClient : WebViewClient() {
        private fun onScriptEvaluated(result: String) {

        }
        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)
            // Runs again on every page start, so each page the view navigates to gets the override
            // again.
            view?.evaluateJavascript(postMessageScript) { result -> onScriptEvaluated(result) }
        }
    }

    private class JsMessageBridge {
        private var listener: Listener? = null

        fun setListener(listener: Listener) {
            this.listener = listener
        }

        fun clearListener() {
            this.listener = null
        }

        @JavascriptInterface
        fun postMessage(messageJson: String) {
            // The WebView calls this off the main thread, so the listener runs there too. Only
            // object messages parse: postMessage("hi") arrives as a JSON string, and .jsonObject
            // throws.
            listener?.handle(Json.parseToJsonElement(messageJson).jsonObject)
        }
    }
}
