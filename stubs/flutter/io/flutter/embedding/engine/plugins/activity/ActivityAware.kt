// Stand-in for the Flutter engine's embedding API (io.flutter; the engine is not served by Maven
// Central). A plug-in that the engine also tells about the activity it runs in.
package io.flutter.embedding.engine.plugins.activity

interface ActivityAware {
    fun onAttachedToActivity(binding: ActivityPluginBinding)

    fun onDetachedFromActivityForConfigChanges()

    fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding)

    fun onDetachedFromActivity()
}
