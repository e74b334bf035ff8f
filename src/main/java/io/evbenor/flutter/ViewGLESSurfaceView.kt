/*
 * GLSurfaceView set up for OpenGL ES 2.0 and drawn by a GlesRenderer.
 */
package io.evbenor.flutter

import android.content.Context
import android.opengl.GLSurfaceView
import flutterplugin.GlesRenderer

class ViewGLESSurfaceView(context: Context) : GLSurfaceView(context) {
    private val renderer: GLSurfaceView.Renderer

    init {
        // This must come before setRenderer, because GLSurfaceView does not allow the client
        // version to change once a renderer is set.
        setEGLContextClientVersion(2)
        renderer = GlesRenderer()
        setRenderer(renderer)
    }
}
