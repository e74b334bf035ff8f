package io.evbenor.core

import android.content.Context
import android.webkit.WebView
import dyte.core.feat.DytePlugin

/** The WebView a plugin's page runs in; it knows which plugin it shows. */
class DytePluginWebView(context: Context) : WebView(context) {
    private var dytePlugin: DytePlugin? = null

    fun setPlugin(plugin: DytePlugin) {
        dytePlugin = plugin
    }
}
