package io.evbenor.flutter.view.videoview

import android.widget.FrameLayout

/**
 * The protected constructor passes null as the Context to FrameLayout.
 */
class DyteSelfVideoView protected constructor() : FrameLayout(null)
