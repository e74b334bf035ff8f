/*
 * Holds a single ContextDispatcher for its lifetime, plus a started flag that start sets and
 * initiate or stop clear.
 */
package core

import android.content.Context
import sdk.payload.ContextDispatcher

internal class ModuleController {

    private val dispatcher = ContextDispatcher()

    var isStarted = false
        private set

    fun dispatcher(): ContextDispatcher = dispatcher

    fun initiate(context: Context) {
        isStarted = false
    }

    fun start(context: Context) {
        isStarted = true
    }

    fun stop(context: Context) {
        isStarted = false
    }
}
