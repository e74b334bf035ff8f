// Stand-in for the Flutter engine's embedding API (io.flutter; the engine is not served by Maven
// Central). The activity that hosts a Flutter app: here a plain Activity, the engine's part
// (messenger, plug-ins, platform views) is played by the host that starts it.
package io.flutter.embedding.android

import android.app.Activity

open class FlutterActivity : Activity()
