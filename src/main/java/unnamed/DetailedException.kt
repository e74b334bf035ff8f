package unnamed

/**
 * An error that carries its own details and extras, which describe() reports in place of the
 * class name and stack trace.
 */
class DetailedException(
    private val details: String,
    message: String? = null,
    private val extras: Any? = null,
) : Throwable(message) {
    fun details(): String = details

    fun extras(): Any? = extras
}
