package events

internal class EventBuffer {
    private var current: EventBatch = EventBatch(mutableListOf())
    private var batches = mutableListOf<EventBatch>()

    fun addEntry(entry: EventEntry) {
        current.entries.add(entry)
    }

    /**
     * Hands back the filled batch and starts a fresh one.
     */
    fun takeBatch(): EventBatch = current.also { old ->
        current = EventBatch(mutableListOf())
        batches.add(old)
    }
}
