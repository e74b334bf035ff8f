package app.args

/**
 * Callback that receives a successful result.
 */
interface ResultCallback {
    /** Handles a successful result.  */
    fun success(result: Any?)
}
