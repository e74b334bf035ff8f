/*
 * Opens a web address through a browsable ACTION_VIEW intent started from the given context and
 * returns whether an activity accepted it; onStart and onStop do nothing.
 */
package app.args

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri

class UrlLauncher {
    fun onStart() {}
    fun onStop() {}

    fun openUrl(ctx: Any?, url: String): Boolean {
        var launched: Boolean
        // Only ActivityNotFoundException becomes false; a ctx that is not a Context throws out of
        // this method.
        try {
            val uri = Uri.parse(
                if (url.startsWith("http://") || url.startsWith("https://")) url else "http://$url"
            )
            val intent = Intent(Intent.ACTION_VIEW, uri).apply {
                addCategory(Intent.CATEGORY_BROWSABLE)
                flags = Intent.FLAG_ACTIVITY_NEW_TASK
            }
            (ctx as Context).startActivity(intent)
            launched = true
        } catch (ex: ActivityNotFoundException) {
            launched = false
        }
        return launched
    }
}
