/*
 * Defines the four media directions and maps each to and from its lowercase serialized name, which
 * MediaDirectionSerializer uses to read and write the value.
 */
package app.support

import kotlinx.serialization.Serializable

@Serializable(with = MediaDirectionSerializer::class)
enum class Direction {
    SendRecv,
    SendOnly,
    RecvOnly,
    Inactive;

    companion object {
        // Serialized name to direction
        private val bySerialName: Map<String, Direction> = mapOf(
            "sendrecv" to SendRecv,
            "sendonly" to SendOnly,
            "recvonly" to RecvOnly,
            "inactive" to Inactive
        )

        // Direction to serialized name
        val serialNames: Map<Direction, String> = mapOf(
            SendRecv to "sendrecv",
            SendOnly to "sendonly",
            RecvOnly to "recvonly",
            Inactive to "inactive"
        )

        /**
         * Throws IllegalArgumentException for any name not in the map; the lookup is
         * case-sensitive, so "SendRecv" fails.
         */
        fun fromSerialName(i: String): Direction = requireNotNull(bySerialName[i])

        /**
         * A null argument finds no entry, so it throws IllegalArgumentException instead of
         * returning a name.
         */
        fun serialNameOf(value: Direction?): String = requireNotNull(Direction.serialNames[value])
    }
}
