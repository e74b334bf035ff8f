/*
 * Flutter surface view whose attach and detach overrides only delegate to the parent class,
 * leaving renderer handling unchanged.
 */
package io.evbenor.flutter

import android.content.Context
import io.flutter.embedding.android.FlutterSurfaceView
import io.flutter.embedding.engine.renderer.FlutterRenderer

class DyteSurfaceVideoView(context: Context) : FlutterSurfaceView(context) {

    override fun attachToRenderer(flutterRenderer: FlutterRenderer) {
        super.attachToRenderer(flutterRenderer)
    }

    override fun detachFromRenderer() {
        super.detachFromRenderer()
    }
}
