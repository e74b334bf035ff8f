/*
 * Maps each key to a set of listeners and runs a block on every listener stored under one key. One
 * ReentrantLock guards each read and change of the map. dispatch holds the lock only while it
 * copies the key's set to a list. Listeners can therefore add or remove entries while they are
 * being called without changing the round in progress.
 */
package base

import java.util.HashMap
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

open class ListenerRegistry<EventKeyType, EventListenerType> {

    private val listenersByKey: MutableMap<EventKeyType, MutableSet<EventListenerType>> = HashMap()

    private val lock = ReentrantLock()

    open fun addListener(key: EventKeyType, listener: EventListenerType) {
        lock.withLock {
            // The first listener for a key creates its set, and adding the same listener twice
            // leaves one entry.
            val set = listenersByKey.getOrPut(key) { mutableSetOf() }
            set.add(listener)
        }
    }

    open fun clear() {
        lock.withLock {
            listenersByKey.clear()
        }
    }

    open fun removeKey(key: EventKeyType) {
        lock.withLock {
            listenersByKey.remove(key)
        }
    }

    /**
     * Copies the listeners of key into a fresh set under newKey and replaces any set that newKey
     * had. The key keeps its own set, and nothing changes when the key has no listeners.
     */
    open fun renameKey(key: EventKeyType, newKey: EventKeyType) {
        lock.withLock {
            val listeners = listenersByKey[key]

            if (listeners.isNullOrEmpty()) {
                return@withLock
            }

            listenersByKey[newKey] = mutableSetOf<EventListenerType>().apply {
                addAll(listeners)
            }
        }
    }

    open fun dispatch(key: EventKeyType, eventBlock: EventListenerType.() -> Unit) {
        val listeners = lock.withLock {
            listenersByKey[key]?.toList()
        }

        // A key that was never added, or that was removed or cleared, dispatches nothing.
        if (listeners == null) {
            return
        }

        // An Exception from one listener is swallowed so the rest still run, but an Error is not
        // caught.
        listeners.forEach { listener ->
            try {
                listener.eventBlock()
            } catch (ignore: Exception) {
                // If a listener throws an exception, it should not prevent other listeners from continuing.
            }
        }
    }

    open fun removeListener(key: EventKeyType, listener: EventListenerType) {
        lock.withLock {
            listenersByKey[key]?.remove(listener)
        }
    }
}
