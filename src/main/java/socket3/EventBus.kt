/*
 * Keeps a lock-guarded map from event key to an insertion-ordered set of listeners. addListener
 * and removeListener change that map, and dispatch runs the caller's block over a snapshot of one
 * key's listeners, logging and swallowing any exception a listener throws.
 */
package socket3

import logging.Logger2
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

class EventBus <EventKeyType,EventListenerType : Any>(private val logger: Logger2?) {

    private val listeners = HashMap<EventKeyType,MutableSet<EventListenerType>>()
    private val lock = ReentrantLock()

    fun addListener(key: EventKeyType, listener: EventListenerType): Boolean = lock.withLock {
        // The set ignores a listener already added under this key, so the call returns false for
        // it.
        listeners.getOrPut(key) { LinkedHashSet() }.add(listener)
    }

    fun clear() = lock.withLock { listeners.clear() }

    fun dispatch(key: EventKeyType, eventBlock: (EventListenerType) -> Unit) {
        // Listeners are copied under the lock and invoked outside of it
        (lock.withLock { listeners[key]?.toList() }
            ?: return)
            .forEach {
                try {
                    eventBlock(it)
                } catch (e: Exception) {
                    logger?.d("Sockrates::error in listener of event $key::${e.message}")
                }
            }
    }

    fun removeListener(key: EventKeyType, listener: EventListenerType): Boolean = lock.withLock {
        listeners[key]?.remove(listener) == true
    }
}
