/*
 * Contract for closing chat state by suspending and for updating its room UUID.
 */
package zb

interface ChatStateHandler {
    suspend fun close()

    fun setRoomUuid(uuid: String)
}
