// Stand-in for the Flutter engine's embedding API (io.flutter; the engine is not served by Maven
// Central). The surface a Flutter renderer paints into: it only keeps the renderer it is
// attached to.
package io.flutter.embedding.android

import android.content.Context
import android.view.SurfaceView
import io.flutter.embedding.engine.renderer.FlutterRenderer

open class FlutterSurfaceView(context: Context) : SurfaceView(context) {
    var attachedRenderer: FlutterRenderer? = null
        private set

    open fun attachToRenderer(flutterRenderer: FlutterRenderer) {
        attachedRenderer = flutterRenderer
    }

    open fun detachFromRenderer() {
        attachedRenderer = null
    }
}
