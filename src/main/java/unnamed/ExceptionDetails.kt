/*
 * Turns a throwable into a three-item list: a DetailedException's own fields, or else class name,
 * text, cause and stack trace.
 */
package unnamed

import android.util.Log

internal fun describe(e: Throwable): List<Any?> = buildDetails(e)

private fun buildDetails(e: Throwable): List<Any?> {

  if (e is DetailedException) {
    return listOf(e.details(), e.message, e.extras())
  }

  return listOf(
      e::class.java.simpleName,
      e.toString(),
      "Cause: ${e.cause}, Stacktrace: ${Log.getStackTraceString(e)}")

}
