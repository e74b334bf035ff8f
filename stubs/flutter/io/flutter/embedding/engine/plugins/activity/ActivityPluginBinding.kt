// Stand-in for the Flutter engine's embedding API (io.flutter; the engine is not served by Maven
// Central). What an ActivityAware plug-in gets on attach: the activity.
package io.flutter.embedding.engine.plugins.activity

import android.app.Activity

class ActivityPluginBinding(val activity: Activity)
