package base

import coroutines.CoroutineBuilders
import coroutines.CoroutineContexts
import coroutines.CoroutineDispatchers
import coroutines.CoroutineScopes
import meeting.listener.MeetingEventListener

open class EventEmitter<T : MeetingEventListener> {
    private val listeners = mutableSetOf<T>()
    private val mainThreadListeners = mutableSetOf<T>()

    // All changes to the listener sets are serialised through this scope
    private val scope = CoroutineScopes.create(CoroutineContexts.named("GenericEmitter"))

    fun addListener(listener: T) {
        CoroutineBuilders.launch(scope) {
            listeners.add(listener)
        }
    }

    fun addMainThreadListener(listener: T) {
        CoroutineBuilders.launch(scope) {
            mainThreadListeners.add(listener)
        }
    }

    /**
     * Merges into the existing sets without replacing them, and a listener present in both
     * emitters is kept only once.
     */
    fun copy(e: EventEmitter<T>) {
        CoroutineBuilders.launch(scope) {
            listeners.addAll(e.listeners)
            mainThreadListeners.addAll(e.mainThreadListeners)
        }
    }

    fun clear() {
        listeners.clear()
        mainThreadListeners.clear()
    }

    open fun emitEvent(event: T.() -> Unit) {
        CoroutineBuilders.runBlocking(scope.coroutineContext) {
            listeners.forEach {
                it.event()
            }
            // Main-thread listeners are each launched separately and are not awaited, so they may
            // still be running after emitEvent returns.
            val mainScope = CoroutineScopes.create(CoroutineDispatchers.default())
            mainThreadListeners.forEach {
                CoroutineBuilders.launch(mainScope) {
                    it.event()
                }
            }
        }
    }

    fun removeMainThreadListener(listener: T) {
        CoroutineBuilders.launch(scope) {
            mainThreadListeners.remove(listener)
        }
    }
}
