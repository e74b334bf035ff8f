/*
 * Builds Flutter platform views for plugins: the "id" entry of the creation args map selects a
 * plugin from the mobile client's plugin list. That plugin and the Android context are then passed
 * to DytePlatformView.
 */
package app.platformview

import android.content.Context
import app.evbenor.flutter.DytePlatformView
import app.util2.DyteMobileClient
import io.flutter.plugin.common.StandardMessageCodec
import io.flutter.plugin.platform.PlatformView
import io.flutter.plugin.platform.PlatformViewFactory

class MeetingViewFactory(private val mobileClient: DyteMobileClient) :
    PlatformViewFactory(StandardMessageCodec.INSTANCE) {

    @Throws(InterruptedException::class)
    override fun create(context: Context?, viewId: Int, args: Any?): PlatformView {
        val map = args as Map<String?, Any?>
        // The !! makes an unmatched id fail here with a NullPointerException, before the context
        // check runs.
        val plugin = mobileClient.plugins.getAllPlugins().find { it.id == map["id"] }!!
        if (context == null) {
            throw AssertionError("context for DytePluginView is null!")
        }
        return DytePlatformView(plugin, context)
    }
}
