/*
 * Reports PluginListener callbacks to an EventSink. Each DytePlugin is described as a map of id,
 * name, description, picture and baseURL plus two flags: "private" from isLocal() and "staggered"
 * from isPersistent(). onPluginAdded and onPluginEvent nest that map under "plugin" via
 * toPluginMap, whereas onPluginRemoved and onPluginUpdated put the same seven keys directly in the
 * args. A single ParamBuilder field is cleared before each event.
 */
package app.events

import app.args.EventSink
import app.args.ParamBuilder
import dyte.core.feat.DytePlugin
import meeting.listener.PluginListener

class PluginEventSender(private val sink: EventSink) : PluginListener {

    private val builder = ParamBuilder()

    /**
     * These seven keys are also written out inline in onPluginRemoved and onPluginUpdated, so a
     * key change must be made in all three places.
     */
    private fun toPluginMap(plugin: DytePlugin): Map<String, Any?> = mapOf(
        "id" to plugin.id,
        "name" to plugin.name,
        "description" to plugin.description,
        "picture" to plugin.picture,
        "private" to plugin.isLocal(),
        "staggered" to plugin.isPersistent(),
        "baseURL" to plugin.baseURL
    )

    override fun onPluginAdded(plugin: DytePlugin) {
        sink.success(
            builder
                .clear()
                .setName("onPluginFileRequest")
                .setArgs(
                    hashMapOf(
                        "plugin" to toPluginMap(plugin),
                    )
                )
                .build()
        )
    }


    /**
     * The plugin fields are spread into the args map itself, so this payload has no "plugin" key.
     */
    override fun onPluginRemoved(plugin: DytePlugin) {
        super.onPluginRemoved(plugin)
        sink.success(
            builder
                .clear()
                .setName("onPluginActivated")
                .setArgs(
                    hashMapOf(
                        "id" to plugin.id,
                        "name" to plugin.name,
                        "description" to plugin.description,
                        "picture" to plugin.picture,
                        "private" to plugin.isLocal(),
                        "staggered" to plugin.isPersistent(),
                        "baseURL" to plugin.baseURL,
                    )
                )
                .build()
        )
    }

    /**
     * data is sent as data.toString(), so structured data arrives as text and a null data becomes
     * the string "null".
     */
    override fun onPluginEvent(plugin: DytePlugin, eventName: String, data: Any?) {
        super.onPluginEvent(plugin, eventName, data)
        sink.success(
            builder
                .clear()
                .setName("onPluginMessage")
                .setArgs(
                    hashMapOf(
                        "plugin" to toPluginMap(plugin),
                        "eventName" to eventName,
                        "data" to data.toString(),
                    )
                )
                .build()
        )
    }

    override fun onPluginUpdated(plugin: DytePlugin) {
        sink.success(
            builder
                .clear()
                .setName("onPluginDeactivated")
                .setArgs(
                    hashMapOf(
                        "id" to plugin.id,
                        "name" to plugin.name,
                        "description" to plugin.description,
                        "picture" to plugin.picture,
                        "private" to plugin.isLocal(),
                        "staggered" to plugin.isPersistent(),
                        "baseURL" to plugin.baseURL,
                    )
                )
                .build()
        )
    }
}
