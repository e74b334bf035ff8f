package io.evbenor.core.media

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.media.projection.MediaProjectionManager
import android.os.Build
import android.os.Bundle
import controllers.SelfController

/**
 * Asks the user for screen capture. A granted result goes to the capture service, which delivers
 * it once it runs in the foreground (needed for MediaProjection from Android 10); before Android 10
 * the result is delivered here. A refusal delivers null and is told to the self controller's
 * listeners as a share the user cancelled.
 */
class ScreenCaptureActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val manager = getSystemService(Context.MEDIA_PROJECTION_SERVICE) as MediaProjectionManager
        startActivityForResult(manager.createScreenCaptureIntent(), REQUEST_CODE)
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val granted = if (resultCode == RESULT_OK) data else null
        if (granted != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            val service = Intent(this, ScreenCaptureService::class.java)
                .putExtra(ScreenCaptureService.EXTRA_RESULT_DATA, granted)
            startForegroundService(service)
        } else {
            resultCallback?.invoke(granted)
        }
        if (granted == null) resultTarget?.emitEvent(CancelLambda)
        finish()
    }

    companion object {
        private const val REQUEST_CODE = 1001
        private var resultCallback: ((Intent?) -> Unit)? = null
        private var resultTarget: SelfController? = null

        fun setResultCallback(callback: (Intent?) -> Unit) {
            resultCallback = callback
        }

        internal fun setResultTarget(selfController: SelfController) {
            resultTarget = selfController
        }
    }
}
