/*
 * Declares one method that hands an Android Context to its implementer.
 */
package app.callback

import android.content.Context

interface ContextCallback {
    fun onContextReady(context: Context)
}
