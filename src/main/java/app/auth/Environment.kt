/*
 * Named deployment environments, each carrying its lowercase string form, read through getValue.
 */
package app.auth

enum class Environment(private val value: String) {
    DEV("dev"),
    STAGING("staging"),
    PRODUCTION("production");

    fun getValue(): String {
        return value
    }
}
