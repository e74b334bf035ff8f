/*
 * Wraps a CallStatsLogger that shares this holder's enabled flag for stats output.
 */
package callstats3

class CallStatsHolder(private val enabled: Boolean){
    val logger = CallStatsLogger(enabled)

}
