package callstats3

class CallStatsLogger(private val enabled: Boolean) {
    /**
     * Writes to standard output when enabled; the prefix separates stats lines from error lines,
     * which are always written.
     */
    fun logStats(content: String) { if (enabled) println("CALLSTATS: ${content}") }

    fun logError(content: String) = println("CALLSTATS-ERROR: ${content}")
}
