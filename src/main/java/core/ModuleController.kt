package core

import android.content.Context
import sdk.payload.ContextDispatcher

/**
 * CoreFacade calls stop on logout and uses the dispatcher for user attributes.
 */
internal class ModuleController {

    fun dispatcher(): ContextDispatcher = null!!

    fun initiate(context: Context) {
        null!!
    }

    fun start(context: Context) {
        null!!
    }

    fun stop(context: Context) {
        null!!
    }
}
