/*
 * Declares one suspending unit of work, run by calling execute.
 */
package app.chat.channel

internal interface SuspendAction {
    suspend fun execute()
}
