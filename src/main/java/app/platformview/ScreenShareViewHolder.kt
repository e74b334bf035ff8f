/*
 * Exposes a screen share participant as a Flutter PlatformView and creates its DyteScreenShareView
 * lazily. The view is cached in a field so later calls reuse one instance. Both getView and
 * onFlutterViewAttached create the view if it is absent, so either may run first.
 */
package app.platformview

import android.content.Context
import android.view.View
import app.meeting.model.JoinedParticipant
import io.evbenor.flutter.view.DyteScreenShareView
import io.flutter.plugin.platform.PlatformView

class ScreenShareViewHolder(
    private val screenSharePeer: JoinedParticipant,
    private val context: Context
) : PlatformView {

    private var view: DyteScreenShareView? = null

    override fun getView(): View = view ?: DyteScreenShareView(screenSharePeer, context).also {
        view = it
    }

    /**
     * Does nothing, so the cached view is kept rather than released or cleared.
     */
    override fun dispose() {

    }

    override fun onFlutterViewAttached(flutterView: View) {
        if (view == null) {
            view = DyteScreenShareView(screenSharePeer, context)
        }
        super.onFlutterViewAttached(flutterView)
    }

    override fun onFlutterViewDetached() {
        super.onFlutterViewDetached()
    }

    override fun onInputConnectionLocked() {
        super.onInputConnectionLocked()
    }

    override fun onInputConnectionUnlocked() {
        super.onInputConnectionUnlocked()
    }
}
