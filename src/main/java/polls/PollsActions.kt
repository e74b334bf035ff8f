/*
 * Declares the listener-registration and suspending poll-load calls that every poll controller
 * implements.
 */
package polls

interface PollsActions {

    fun subscribe()

    suspend fun loadPolls()
}
