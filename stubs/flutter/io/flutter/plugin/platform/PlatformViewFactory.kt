// Stand-in for the Flutter engine's embedding API (io.flutter; the engine is not served by Maven
// Central). Makes the platform views of one view type; createArgsCodec decodes their creation
// arguments.
package io.flutter.plugin.platform

import android.content.Context
import io.flutter.plugin.common.MessageCodec

abstract class PlatformViewFactory(val createArgsCodec: MessageCodec<Any?>?) {
    abstract fun create(context: Context?, viewId: Int, args: Any?): PlatformView
}
