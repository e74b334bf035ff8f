/*
 * Plain FrameLayout subclass that adds no behaviour of its own.
 */
package io.evbenor.flutter.view.videoview

import android.content.Context
import android.widget.FrameLayout

class DyteSelfVideoView(context: Context) : FrameLayout(context)
