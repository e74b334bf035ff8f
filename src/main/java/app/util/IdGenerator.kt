/*
 * Each call returns a new random UUID in string form.
 */
package app.util

import java.util.UUID

class IdGenerator {
    fun generateUuid(): String {
        return UUID.randomUUID().toString()
    }
}
