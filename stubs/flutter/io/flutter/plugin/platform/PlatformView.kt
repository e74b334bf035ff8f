// Stand-in for the Flutter engine's embedding API (io.flutter; the engine is not served by Maven
// Central). An Android view that the Flutter UI embeds.
package io.flutter.plugin.platform

import android.view.View

interface PlatformView {
    fun getView(): View?

    fun onFlutterViewAttached(flutterView: View) {}

    fun onFlutterViewDetached() {}

    fun dispose()

    fun onInputConnectionLocked() {}

    fun onInputConnectionUnlocked() {}
}
