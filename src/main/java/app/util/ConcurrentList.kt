/*
 * Holds a list that threads can share by putting a copy-on-write list behind one ReentrantLock.
 * The mutating methods take the lock, so writers run one at a time. Reads such as size, get, find
 * and distinctBy skip the lock and see the most recent published copy.
 */
package app.util

import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock
import kotlin.reflect.KProperty1

class ConcurrentList<T> {
    private val lock = ReentrantLock()
    private var items = CopyOnWriteArrayList<T>()

    val size: Int
        get() {
            return items.size
        }

    fun isEmpty(): Boolean {
        return items.isEmpty()
    }

    fun find(predicate: (T) -> Boolean): T? {
        return items.find(predicate)
    }

    /**
     * Throws IndexOutOfBoundsException if the index is outside 0 until size.
     */
    operator fun get(index: Int): T {
        return items[index];
    }

    fun add(item: T): Boolean {
        lock.withLock {
            return items.add(item)
        }
    }

    fun addAt(index: Int, item: T) {
        lock.withLock {
            items.add(index, item)
        }
    }

    fun addAll(elements: Collection<T>): Boolean {
        lock.withLock {
            return items.addAll(elements)
        }
    }

    fun clear() {
        lock.withLock {
            items.clear()
        }
    }

    fun removeIf(predicate: (T) -> Boolean): Boolean {
        lock.withLock {
            return items.removeIf { predicate(it) }
        }
    }

    fun removeAt(index: Int): T {
        lock.withLock {
            return items.removeAt(index)
        }
    }

    /**
     * Keeps the first item for each property value, for example keys "a", "b", "a" give the first
     * two items.
     */
    fun distinctBy(property: KProperty1<T, String>): List<T> {
        val seen = HashSet<String>()
        val result = ArrayList<T>()

        // The loop walks a snapshot of the copy-on-write list, so writes during the loop do not
        // throw.
        for (item in items) {
            if (seen.add(property(item))) {
                result.add(item)
            }
        }

        return result
    }

    /**
     * Returns the backing list itself, not a copy, so later writes show through it.
     */
    fun asList(): List<T> {
        return items
    }
}
