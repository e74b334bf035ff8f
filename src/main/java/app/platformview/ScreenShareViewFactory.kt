/*
 * Builds the Flutter platform view for a screen share. The "id" string in the args map selects one
 * of the client's screenshare participants, which is wrapped with the context in a
 * ScreenShareViewHolder.
 */
package app.platformview

import android.content.Context
import app.util2.DyteMobileClient
import io.flutter.plugin.common.StandardMessageCodec
import io.flutter.plugin.platform.PlatformView
import io.flutter.plugin.platform.PlatformViewFactory

class ScreenShareViewFactory(
    private val mobileClient: DyteMobileClient,
) : PlatformViewFactory(StandardMessageCodec.INSTANCE) {

    override fun create(context: Context?, viewId: Int, args: Any?): PlatformView {
        val map = args as Map<String, Any?>
        val id = map["id"] as String

        // first throws NoSuchElementException when no screenshare participant has this id. A
        // missing or non-string id fails earlier, at the cast.
        val screenSharePeer = mobileClient.participants.getScreenshareParticipants().first { it.id == id }
        if (context == null) {
            throw AssertionError("context for DyteScreenShareView is null!")
        }
        return ScreenShareViewHolder(screenSharePeer, context)
    }
}
