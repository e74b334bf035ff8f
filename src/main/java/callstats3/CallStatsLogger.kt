package callstats3

class CallStatsLogger(private val enabled: Boolean) {
    /**
     * Writes to standard output; the prefix separates stats lines from error lines.
     */
    fun logStats(content: String) = println("CALLSTATS: ${content}")

    fun logError(content: String) = println("CALLSTATS-ERROR: ${content}")
}
