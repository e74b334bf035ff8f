/*
 * Declares one method that delivers a CallStatsInfo value to its implementer.
 */
package app.callback

import app.stats.CallStatsInfo

interface ServiceCallback {
    fun onServiceUpdate(result: CallStatsInfo)
}
