/*
 * Answers the Flutter engine's requests for a native video view. The creation args carry a
 * participant id, which is looked up among self and the joined participants, and the match is
 * wrapped in a DyteVideoPlatformView.
 */
package app.platformview

import android.content.Context
import app.util2.DyteMobileClient
import io.evbenor.flutter.view.videoview.DyteVideoPlatformView
import io.flutter.plugin.common.StandardMessageCodec
import io.flutter.plugin.platform.PlatformView
import io.flutter.plugin.platform.PlatformViewFactory

/** Builds the video view of the participant (self or joined) whose id the Dart side passes. */
class VideoViewFactory(
    private val mobileClient: DyteMobileClient,
) : PlatformViewFactory(StandardMessageCodec.INSTANCE) {

    override fun create(context: Context?, viewId: Int, args: Any?): PlatformView {
        // The args must be a map with a String "id"; anything else fails here with a
        // ClassCastException.
        val map = args as Map<String, Any?>
        val id = map["id"] as String

        // Self is checked before the joined list, and first throws NoSuchElementException when no
        // participant has the id.
        val participant = (listOf(mobileClient.selfParticipant) + mobileClient.participants.getJoinedParticipants()).first { it.id == id }
        if (context == null) {
            throw AssertionError("context for DyteVideoView is null!")
        }
        return DyteVideoPlatformView(context, participant)
    }
}
