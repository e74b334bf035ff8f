/*
 * Wraps a mutable map so every read, write and removal runs on one dedicated thread; reads and
 * removals block the caller until done, while set only queues the write.
 */
package app.util2

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.newSingleThreadContext
import kotlinx.coroutines.runBlocking

class ThreadSafeMap<Key, Value> {
    private val map = mutableMapOf<Key, Value>()
    // All map access runs on this single-threaded scope, which serialises it
    private val scope = CoroutineScope(newSingleThreadContext("synchronizationPool"))

    operator fun get(key: Key): Value? = runBlocking {
        scope.async {
            return@async map[key]
        }.await()
    }

    fun getOrPut(key: Key, execute: () -> Value): Value {
        // A stored null counts as missing, so execute runs again and its result is stored.
        return get(key) ?: execute().also { set(key, it) }
    }

    fun getOrThrow(key: Key) = get(key) ?: throw NoSuchElementException()

    fun remove(key: Key): Value? = runBlocking {
        scope.async {
            return@async map.remove(key)
        }.await()
    }

    fun set(key: Key, value: Value) {
        // Queued behind earlier tasks on the one thread, so a later get sees it.
        scope.launch {
            map[key] = value
        }
    }
}
