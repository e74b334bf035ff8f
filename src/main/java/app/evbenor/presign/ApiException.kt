/*
 * Adds an integer code to a RuntimeException, passing message and optional cause through.
 */
package app.evbenor.presign

internal class ApiException(
    val code: Int,
    override val message: String,
    override val cause: Throwable? = null
) : RuntimeException(message, cause)
