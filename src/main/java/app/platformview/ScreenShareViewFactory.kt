package app.platformview

import android.content.Context
import app.util2.DyteMobileClient
import codec.PlatformViewType
import io.flutter.plugin.platform.PlatformView
import io.flutter.plugin.platform.PlatformViewFactory

class ScreenShareViewFactory(
    private val mobileClient: DyteMobileClient,
) : PlatformViewFactory(PlatformViewType.codec) {

    override fun create(context: Context?, viewId: Int, args: Any?): PlatformView {
        val map = args as Map<String, Any?>
        val id = map["id"] as String

        val screenSharePeer = mobileClient.mediaInfo.participants.first { it.id == id }
        if (context == null) {
            throw AssertionError("context for DyteScreenShareView is null!")
        }
        return ScreenShareViewHolder(screenSharePeer, context)
    }
}
