/*
 * Declares three methods, each taking one message string, for an output target to implement.
 */
package app.support

interface TextSink {
    fun emit(message: String)
    fun report(message: String)
    fun accept(message: String)
}
