/*
 * Collects entries in a current chunk. takeBatch returns that chunk, starts an empty one, and
 * leaves only the returned chunk in batches.
 */
package events

internal class EventBuffer {
    private var current: EventChunk = EventChunk(mutableListOf())
    private var batches = mutableListOf<EventChunk>()

    fun addEntry(entry: EventEntry) {
        current.entries.add(entry)
    }

    fun takeBatch(): EventChunk = current.also { old ->
        current = EventChunk(mutableListOf())
        batches.clear()
        batches.add(old)
    }
}
