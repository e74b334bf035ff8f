// Stand-in for the Flutter engine's embedding API (io.flutter; the engine is not served by Maven
// Central). The engine's table of platform view factories by view type.
package io.flutter.plugin.platform

import java.util.concurrent.ConcurrentHashMap

class PlatformViewRegistry {
    private val factories = ConcurrentHashMap<String, PlatformViewFactory>()

    /** False when the view type already has a factory. */
    fun registerViewFactory(viewTypeId: String, factory: PlatformViewFactory): Boolean =
        factories.putIfAbsent(viewTypeId, factory) == null

    /** The factory the engine makes views of [viewTypeId] with. */
    fun getFactory(viewTypeId: String): PlatformViewFactory? = factories[viewTypeId]
}
