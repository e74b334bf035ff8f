/*
 * Exception carrying the consumer data whose creation failed, plus a mutable retryable flag
 * defaulting to false.
 */
package app.hive

internal class ConsumerCreationException(
    val options: ConsumerData,
    var retryable: Boolean = false,
    val name: String = "Consumer Creation Task Exception",
    override val message: String = "Consumer Creation Failed",
) : Exception(message)
