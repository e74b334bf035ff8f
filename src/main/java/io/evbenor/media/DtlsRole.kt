/*
 * Three DTLS roles with map lookups between each role and its lowercase name; parse and toName
 * throw IllegalArgumentException when no entry matches, including for a null role.
 */
package io.evbenor.media

enum class DtlsRole {
    auto,
    client,
    server;

    companion object Parser {
        private val roleByName = mapOf(
            "auto" to auto,
            "client" to client,
            "server" to server
        )

        val nameByRole = mapOf(
            auto to "auto",
            client to "client",
            server to "server"
        )

        fun parse(i: String): DtlsRole {
            return requireNotNull(roleByName[i])
        }

        fun toName(role: DtlsRole?): String {
            return requireNotNull(nameByRole[role])
        }
    }
}
