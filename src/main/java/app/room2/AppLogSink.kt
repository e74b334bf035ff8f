/*
 * Sends TextSink messages to DyteLogger: accept logs at debug level, report at warn and emit at
 * error.
 */
package app.room2

import app.support.TextSink
import dyte.observability.DyteLogger

class AppLogSink : TextSink {
    override fun accept(message: String) {
        DyteLogger.debug(message)
    }
    override fun emit(message: String) {
        DyteLogger.error(message)
    }

    override fun report(message: String) {
        DyteLogger.warn(message)
    }
}
