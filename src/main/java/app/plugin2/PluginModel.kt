/*
 * Tracks whether a plugin is enabled locally. When enabling, it fetches an auth token from the
 * network service and builds the plugin URL from the base URL, adding auth, plugin id, backend and
 * parent query parameters. enableLocal sets the shared token, URL, enabled id and flag,
 * disableLocal clears them, and the read-only properties expose them.
 */
package app.plugin2

import app.evbenor.presign.NetworkService
import app.util2.Result
import dyte.observability.DyteLogger
import io.ktor.http.URLBuilder
import io.ktor.http.set

class PluginModel(
  private val id: String,
  private val baseUrl: String,
  private val dyteBaseUrl: String,
  private val pluginsApi: NetworkService,
  private val pluginSocketServer: String,
) {

  private val logger = DyteLogger

  private var enabledPluginId: String? = null
  private var token: String? = null
  private var localUrl: String? = null
  private var enabled = false

  companion object {
  }

  val isEnabled: Boolean
    get() = enabled

  val enabledPluginIdValue: String?
    get() = enabledPluginId

  val localUrlValue: String?
    get() = localUrl

  fun disableLocal(): Result<Unit, Exception> {
    if (enabled) {
      enabledPluginId = null
      token = null
      localUrl = null
      enabled = false
    }
    logger.debug("PluginModel::disableLocal::success")
    return Result.Success(Unit)
  }

  suspend fun enableLocal(enabledId: String): Result<Unit, Exception> {
    if (enabled) {
      logger.debug("PluginModel::enableLocal::success already active")
      return Result.Success(Unit)
    }
    return try {
      val auth = authenticate()
      val url = URLBuilder(baseUrl)
      url.set {
        parameters["auth"] = auth
        parameters["pluginId"] = id
        parameters["backend"] = dyteBaseUrl
        // encodedParameters stores the asterisk as given, so it is not percent-encoded the way the
        // other parameters are.
        encodedParameters["parent"] = "*"
      }

      // State is written only after authentication and URL building succeed, so an exception
      // leaves the model disabled with no partial values.
      if (!enabled) {
        token = auth
        localUrl = url.buildString()
        enabledPluginId = enabledId
        enabled = true
      }
      logger.debug("PluginModel::enableLocal::success")
      Result.Success(Unit)
    } catch (e: Exception) {
      logger.errorException("PluginModel::enableLocal::failure", e)
      Result.Failure(e)
    }
  }

  private suspend fun authenticate(): String {
    return pluginsApi.authenticatePlugin(id).data.token
  }

}
