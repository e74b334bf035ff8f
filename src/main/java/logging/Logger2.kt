package logging

/**
 * Log sink of the socket client: implementers write the four log* members; the short names
 * that the client calls lead to them.
 */
interface Logger2 {
    fun logDebug(message: String)
    fun logInfo(message: String)
    fun logWarn(message: String)
    fun logError(message: String)

    fun d(message: String) = logDebug(message)
    fun e(message: String) = logError(message)
    fun debug(message: String) = logDebug(message)
    fun info(message: String) = logInfo(message)
    fun warn(message: String) = logWarn(message)
    fun error(message: String) = logError(message)
}
