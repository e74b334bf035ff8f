/*
 * Wraps a plain mutable list behind one ReentrantLock, and every operation, reads included, runs
 * under that lock. map, filter and toList return new lists, so callers can keep using a result
 * after the lock is released.
 */
package app.util

import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

class LockedList<T> {
    private val lock = ReentrantLock()
    private val items = mutableListOf<T>()

    fun add(item: T): Boolean {
        return lock.withLock { items.add(item) }
    }

    /**
     * Removes only the first element equal to the item and returns false if there is none.
     */
    fun remove(item: T): Boolean {
        return lock.withLock { items.remove(item) }
    }

    /**
     * The transform runs while the lock is held, so a slow transform blocks other threads' adds
     * and removes.
     */
    fun <R> map(transform: (T) -> R): List<R> {
        lock.withLock {
            return items.map(transform)
        }
    }

    fun filter(predicate: (T) -> Boolean): List<T> {
        lock.withLock {
            return items.filter(predicate)
        }
    }

    /**
     * Returns the first match in insertion order, or null if none matches.
     */
    fun find(predicate: (T) -> Boolean): T? {
        lock.withLock {
            for (item in items) {
                if (predicate(item)) return item
            }
            return null
        }
    }

    fun anyMatch(predicate: (T) -> Boolean): Boolean {
        lock.withLock {
            return items.any(predicate)
        }
    }

    fun noneMatch(predicate: (T) -> Boolean): Boolean {
        lock.withLock {
            return items.none(predicate)
        }
    }

    fun toList(): List<T> {
        lock.withLock {
            return items.toList()
        }
    }

    fun size(): Int {
        lock.withLock {
            return items.size
        }
    }
}
