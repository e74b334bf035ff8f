package meeting.listener

import dyte.core.feat.DytePlugin as Plugin

/**
 * onPluginUpdated is the only callback without a default body, so every implementer must define
 * it. The add, remove and event hooks stay optional, and event payloads may be null.
 */
interface PluginListener : MeetingEventListener {

    /***
     * This function is called whenever a new plugin is added.
     * @param plugin The [Plugin] that is active.
     */
    fun onPluginAdded(plugin: Plugin) {}

    /***
     * This function is called whenever a plugin is removed.
     * @param plugin The [Plugin] that is active.
     */
    fun onPluginRemoved(plugin: Plugin) {}

    /***
     * This function is invoked whenever an event is received from a plugin.
     * @param plugin The [Plugin] that is active.
     * @param eventName The name of the received event.
     * @param payload The payload that has been passed.
     */
    fun onPluginEvent(plugin: Plugin, eventName: String, payload: Any?) {}

    /***
     * This function is invoked whenever a plugin is updated.
     * @param plugin The [Plugin] that is active.
     */
    fun onPluginUpdated(plugin: Plugin)
}
