// Stand-in for the Flutter engine's embedding API (io.flutter; the engine is not served by Maven
// Central). The engine's renderer, which a FlutterSurfaceView attaches to; it draws nothing here.
package io.flutter.embedding.engine.renderer

open class FlutterRenderer
