package app.evbenor.flutter

import android.content.Context
import android.view.View
import dyte.core.feat.DytePlugin
import io.evbenor.flutter.view.DytePluginView
import io.flutter.plugin.platform.PlatformView

class DytePlatformView(
    private val plugin: DytePlugin,
    private val context: Context
) : PlatformView {

    private var pluginView: DytePluginView? = null

    /**
     * Flutter may call this repeatedly; returning one cached view keeps the same instance
     * attached.
     */
    override fun getView(): View {
        // Create a new DytePluginView lazily and return a stable instance
        if (pluginView == null) {
            pluginView = DytePluginView(plugin, context)
        }
        return pluginView!!
    }

    /**
     * Once cleared, a later getView builds a fresh view.
     */
    override fun dispose() {
        // Clean up reference when Flutter container is destroyed
        pluginView = null
    }
}
