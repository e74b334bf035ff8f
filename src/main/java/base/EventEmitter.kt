/*
 * Keeps two sets of listeners and runs a given action on each of them when an event is emitted.
 * Every change to the sets is launched on one private single-threaded coroutine scope, so the add,
 * remove, copy and clear calls return before the change is applied, and the changes run in call
 * order. emitEvent blocks its caller while it runs the action for ordinary listeners on that same
 * thread, then hands the action for the other set to the main dispatcher.
 */
package base

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.newSingleThreadContext
import kotlinx.coroutines.runBlocking
import meeting.listener.MeetingEventListener

open class EventEmitter<T : MeetingEventListener> {
    private val listeners = mutableSetOf<T>()
    /**
     * Listeners in this set get the action on Dispatchers.Main instead of on the emitter thread.
     */
    private val mainThreadListeners = mutableSetOf<T>()

    // All changes to the listener sets are serialised through this scope
    private val scope = CoroutineScope(newSingleThreadContext("GenericEmitter"))

    fun addListener(listener: T) {
        scope.launch {
            listeners.add(listener)
        }
    }

    fun addMainThreadListener(listener: T) {
        scope.launch {
            mainThreadListeners.add(listener)
        }
    }

    fun copy(e: EventEmitter<T>) {
        scope.launch {
            listeners.addAll(e.listeners)
            mainThreadListeners.addAll(e.mainThreadListeners)
        }
    }

    fun clear() {
        scope.launch {
            listeners.clear()
            mainThreadListeners.clear()
        }
    }

    fun removeListener(listener: T) {
        scope.launch {
            listeners.remove(listener)
        }
    }

    open fun emitEvent(event: (T) -> Unit) {
        runBlocking(scope.coroutineContext) {
            listeners.forEach {
                event(it)
            }
            // These calls are only launched, so emitEvent can return before any main-thread
            // listener has run.
            val mainScope = CoroutineScope(Dispatchers.Main)
            mainThreadListeners.forEach {
                mainScope.launch {
                    event(it)
                }
            }
        }
    }

    fun removeMainThreadListener(listener: T) {
        scope.launch {
            mainThreadListeners.remove(listener)
        }
    }
}
