/*
 * Registers a network observer at construction that calls the callback when the connection is
 * named CONNECTION_NONE.
 */
package controllers

import app.media2.UtilsProvider
import dyte.observability.DyteLogger
import io.webrtc.NetworkMonitor

internal class NetworkDisconnectListener(
  provider: UtilsProvider,
  disconnectCallback: () -> Unit
) {

  private val networkMonitor = NetworkMonitor.getInstance()

  init {
    // A failed registration is swallowed, and the listener then has no observer.
    try {
      // A null connection never matches, so it does not trigger the callback.
      networkMonitor.addObserver { connection ->
        if (connection?.name == "CONNECTION_NONE") {
          DyteLogger.info("PlatformConnectionChangeListener::disconnection::")
          disconnectCallback()
        }
      }
    } catch (e: Exception) {
      // Ignore
    }
  }
}
