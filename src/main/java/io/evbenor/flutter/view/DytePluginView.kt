package io.evbenor.flutter.view

import android.content.Context
import android.view.ViewGroup
import android.widget.FrameLayout
import dyte.core.feat.DytePlugin
import flutterplugin.R

class DytePluginView(private val plugin: DytePlugin, context: Context) : FrameLayout(context) {
    private var container: FrameLayout

    init {
        inflate(context, R.layout.plugin_view, this)
        container = findViewById<FrameLayout>(R.id.plugin_view) as FrameLayout
        attachView()
    }

    /**
     * Can be called more than once: clearing the container and re-parenting leaves exactly the
     * plugin's web view inside it.
     */
    private fun attachView() {
        val view = plugin.getDefaultView()
        container.removeAllViews()
        // A view can have only one parent, so detach it from the previous one first
        (view.parent as? ViewGroup)?.removeView(view)
        container.addView(view)
    }
}
