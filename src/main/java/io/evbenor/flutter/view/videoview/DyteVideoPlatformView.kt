/*
 * Presents one participant's DyteVideoView to Flutter as a platform view. The view is built when
 * this object is constructed and returned by getView. It is stretched to fill its parent once the
 * Flutter view attaches, and its render view is detached on dispose.
 */
package io.evbenor.flutter.view.videoview

import android.content.Context
import android.view.View
import android.widget.FrameLayout
import androidx.lifecycle.DefaultLifecycleObserver
import io.flutter.plugin.platform.PlatformView
import app.meeting.model.JoinedParticipant

class DyteVideoPlatformView(
    private val context: Context,
    private val dyteMeetingParticipant: JoinedParticipant
) :
    DefaultLifecycleObserver, PlatformView {

    private var dyteVideoView: DyteVideoView? = null

    init {
        if (dyteVideoView == null) {
            dyteVideoView =
                DyteVideoView(dyteMeetingParticipant, context)

        }
    }

    override fun dispose() {
        dyteVideoView?.release()
    }

    override fun getView(): View {
        // dispose only releases the view and does not clear this field, so later calls return the
        // same instance.
        if (dyteVideoView == null) {
            dyteVideoView =
                DyteVideoView(dyteMeetingParticipant, context = context)
        }
        return dyteVideoView!!


    }

    override fun onFlutterViewAttached(flutterView: View) {
        super.onFlutterViewAttached(flutterView)
        // MATCH_PARENT both ways makes the video fill the whole area Flutter gives this platform
        // view.
        val layoutParams = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.MATCH_PARENT
        )
        dyteVideoView?.layoutParams = layoutParams
    }
}
