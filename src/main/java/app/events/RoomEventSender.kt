/*
 * Converts SessionListener callbacks into EventSink events, each built with one ParamBuilder held
 * in a field and cleared before use. Self permissions are sent as a map with the chat entry
 * patched. Session configuration sends room metadata plus design token parts encoded to JSON
 * elements with kotlinx.serialization, and screen shares and plugins are sent as lists of maps.
 * Two methods set up the builder and call build() as separate statements, while the other two
 * chain everything inside sink.success.
 */
package app.events

import app.args.EventSink
import app.args.ParamBuilder
import app.models.DesignToken
import app.models.SelfPermissions
import dyte.core.feat.DytePlugin
import kotlinx.serialization.json.Json
import kotlinx.serialization.serializer
import meeting.listener.SessionListener
import app.meeting.model.JoinedParticipant

class RoomEventSender(private val sink: EventSink) : SessionListener {
    private val builder = ParamBuilder()

    override fun onSessionCreated(permission: SelfPermissions) {
        // The "chat" entry gets the current send permission added.
        val perms =
            permission
                .toMap()
                .toMutableMap()
                .also { permsMap ->
                    (permsMap["chat"] as MutableMap<String, Any?>)["canSend"] = permission.chat.canSend
                }

        builder.clear().setName("onSelfPermissionsUpdate").setArgs(hashMapOf("selfPermissions" to perms))
        sink.success(builder.build())
    }

    override fun onSessionConfigured(
        roomName: String,
        meetingTitle: String,
        meetingStartedTimestamp: String,
        roomType: String,
        designToken: DesignToken
    ) {
        // Each token part is encoded with a serializer resolved from its static type, which gives
        // JsonElement values rather than Kotlin objects.
        val json = Json.Default
        val brType = json.encodeToJsonElement(json.serializersModule.serializer(), designToken.borderRadius)
        val bwType = json.encodeToJsonElement(json.serializersModule.serializer(), designToken.borderWidth)
        val colorPalette = json.encodeToJsonElement(json.serializersModule.serializer(), designToken.colors)

        // The key "borderRadiusType" holds the encoded borderRadius, and receivers look it up by
        // this name.
        val designTokenMap = hashMapOf(
            "borderRadiusType" to brType,
            "borderWidth" to bwType,
            "colors" to colorPalette,
        )

        builder
            .clear()
            .setName("onMetaUpdate")
            .setArgs(
                hashMapOf(
                    "roomName" to roomName,
                    "meetingTitle" to meetingTitle,
                    "meetingStartedTimestamp" to meetingStartedTimestamp,
                    "roomType" to roomType,
                    "designToken" to designTokenMap
                )
            )

        sink.success(builder.build())
    }

    override fun onParticipantsUpdated(screenShares: List<JoinedParticipant>) {
        sink.success(
            builder.clear().setName("onScreenShareUpdate").setArgs(
                hashMapOf(
                    "screenShares" to screenShares.map { it.toMap() }
                )
            ).build()
        )
    }

    override fun onPluginsUpdated(plugins: List<DytePlugin>) {
        sink.success(
            builder.clear().setName("onPluginsUpdates").setArgs(
                hashMapOf(
                    "plugins" to plugins.map {
                        // These are the same seven plugin keys as PluginEventSender.toPluginMap,
                        // built inline for each plugin in list order.
                        mapOf(
                            "id" to it.id,
                            "name" to it.name,
                            "description" to it.description,
                            "picture" to it.picture,
                            "private" to it.isLocal(),
                            "staggered" to it.isPersistent(),
                            "baseURL" to it.baseURL,
                        )
                    }
                )
            ).build()
        )
    }
}
