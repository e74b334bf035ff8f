/*
 * Wraps one plugin's details and its WebView, which is created lazily and held in a thread-safe
 * map under the single key DEFAULT_WEBVIEW. The host repository and file handler are set through
 * blocking setters on the plugin's scope. Activation, removal and WebView messages all pass
 * through the host repository, and a WebView close goes to the file handler. While either is null,
 * the calls that use it do nothing.
 */
package dyte.core.feat

import android.webkit.WebView
import io.evbenor.core.network.models.PluginConfig
import kotlinx.serialization.json.JsonObject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import dyte.observability.DyteLogger
import app.plugin2.PluginMessage
import app.plugin2.PluginMessageHandler
import app.plugin2.PluginModel
import app.plugin2.PluginsRepository
import app.util2.Result
import app.util2.ThreadSafeMap
import app.media2.Listener
import app.media2.PluginWebView
import app.media2.UtilsProvider

class DytePlugin internal constructor(
  val id: String,
  val name: String,
  val description: String,
  val picture: String,
  private val local: Boolean,
  private val persistent: Boolean,
  val baseURL: String,
  private val scope: CoroutineScope,
  private val webViewProvider: UtilsProvider,
  private val pluginModel: PluginModel,
  val config: PluginConfig,
) {

  fun isPersistent() = persistent

  /**
   * Blocks the calling thread until the read finishes in the scope's context.
   */
  val isActive: Boolean
    get() =
      runBlocking { withContext(scope.coroutineContext) { pluginModel.isEnabled } }

  fun isLocal() = local

  val enabledBy: String?
    get() =
      runBlocking { withContext(scope.coroutineContext) { pluginModel.enabledPluginIdValue } }

  private var hostMeeting: PluginsRepository? = null

  private var fileProvider: PluginMessageHandler? = null

  private fun clearDefaultView() {
    pluginStore.remove(DEFAULT_WEBVIEW)
  }

  /**
   * Get the WebView
   *
   * @return webView
   */
  fun getDefaultView(): WebView {
    // Only the first call builds the view, binds this plugin and the listener, and loads the local
    // URL if one is set. Later calls return the stored view until disableLocal removes it.
    return pluginStore.getOrPut(DEFAULT_WEBVIEW) {
        val pluginWebView = webViewProvider.createPluginWebView()
        DyteLogger.info("DytePlugin::setPlugin::${name}::${config.accessControl}")
        pluginWebView.setPlugin(this)
        pluginWebView.setListener(webViewListener)
        pluginModel.localUrlValue?.let { localUrl -> pluginWebView.loadUrl(localUrl) }
        pluginStore.set(DEFAULT_WEBVIEW, pluginWebView)
        pluginStore.getOrThrow(DEFAULT_WEBVIEW)
      }
      .webView
  }

  @Throws(InterruptedException::class)
  fun setFileProvider(fileProvider: PluginMessageHandler) {
    // Setting the field inside the scope's context keeps writes on the same context as clear() and
    // the launched readers.
    runBlocking(scope.coroutineContext) { this@DytePlugin.fileProvider = fileProvider }
  }

  @Throws(InterruptedException::class)
  fun setHostMeeting(hostMeeting: PluginsRepository) {
    runBlocking(scope.coroutineContext) { this@DytePlugin.hostMeeting = hostMeeting }
  }

  /**
   * Sends nothing if getDefaultView has not created the view yet.
   */
  fun submitMessage(message: PluginMessage) {
    scope.launch(Dispatchers.Main) {
      pluginStore.get(DEFAULT_WEBVIEW)?.sendMessage(message.message) }
  }

  fun activate() {
    // Does nothing until setHostMeeting has been called, or after clear().
    scope.launch { hostMeeting?.setPluginEnabled(id, isPersistent()) }
  }

  /**
   * Once these are null, listener events, activate and deactivate stop having any effect.
   */
  suspend fun clear() {
    withContext(scope.coroutineContext) {
      hostMeeting = null
      fileProvider = null
    }
  }

  fun deactivate() {
    scope.launch { hostMeeting?.removePlugin(id) }
  }

  /**
   * The page is blanked on Main and the listener detached before the entry is removed, so the next
   * getDefaultView builds a new view. The model's result is returned either way.
   */
  suspend fun disableLocal(): Result<Unit, Exception> {
    return withContext(scope.coroutineContext) {
      val resultDisableLocal = pluginModel.disableLocal()
      withContext(Dispatchers.Main) { pluginStore.get(DEFAULT_WEBVIEW)?.loadUrl("about:blank") }
      pluginStore.get(DEFAULT_WEBVIEW)?.clearListener()
      clearDefaultView()
      resultDisableLocal
    }
  }

  suspend fun enableLocal(localUrl: String): Result<Unit, Exception> {
    return withContext(scope.coroutineContext) { pluginModel.enableLocal(localUrl) }
  }

  /**
   * Holds at most one entry, keyed by DEFAULT_WEBVIEW.
   */
  private val pluginStore = ThreadSafeMap<String, PluginWebView>()

  /** Listener of webView callbacks */
  private val webViewListener =
    object : Listener {
      // Relays WebView JSON to the host, tagged with this plugin's id.
      override fun handle(message: JsonObject) {
        scope.launch { hostMeeting?.sendPluginMessage(id, PluginMessage(message)) }
      }

      override fun close() {
        scope.launch { fileProvider?.handleMessage(this@DytePlugin) }
      }
    }

  companion object {
    const val DEFAULT_WEBVIEW = "default"
  }
}
